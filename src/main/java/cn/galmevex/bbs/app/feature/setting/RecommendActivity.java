/*
 * Opens a screen that only shows the recommend layout: start launches it from any context, and
 * onCreate sets the layout and then runs the base view setup.
 */
package cn.galmevex.bbs.app.feature.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;

public class RecommendActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecommendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
    }
}
