package cn.galmevex.bbs.app.feature.notify;

import android.content.Context;

import cn.galmevex.bbs.app.base.BaseActivity;

public class NotifyActivity extends BaseActivity {
    public static void start(Context context) { }
}
