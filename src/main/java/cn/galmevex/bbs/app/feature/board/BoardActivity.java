package cn.galmevex.bbs.app.feature.board;

import android.content.Context;

import cn.galmevex.bbs.app.base.BaseActivity;

public class BoardActivity extends BaseActivity {
    public static void start(Context context, String boardName) { }
}
