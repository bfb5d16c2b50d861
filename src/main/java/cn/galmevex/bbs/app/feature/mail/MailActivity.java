package cn.galmevex.bbs.app.feature.mail;

import android.content.Context;

import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.net.model.User;

public class MailActivity extends BaseActivity {
    public static void start(Context context) { }
    public static void start(Context context, User user) { }
}
