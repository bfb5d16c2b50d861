/*
 * Developer settings screen with a single toggle. The SettingItem starts from AppSettings'
 * mainBackToFinish value, and each change is written back through setMainBackToFinish. start opens
 * the screen from any Context.
 */
package cn.galmevex.bbs.app.feature.develop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.settings.AppSettings;
import cn.galmevex.bbs.app.ui.setting.SettingItem;

public class DeveloperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        initViews();

        ((SettingItem) findViewById(R.id.main_back_to_finish))
                .bindToggle(AppSettings.getInstance().mainBackToFinish.getValue(),
                        DeveloperActivity::setMainBackToFinish);
    }

    /**
     * Being static, it serves as the toggle listener by method reference and captures no reference
     * to this activity.
     */
    private static void setMainBackToFinish(boolean enabled) {
        AppSettings.getInstance().mainBackToFinish.setValue(enabled);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DeveloperActivity.class);
        context.startActivity(intent);
    }
}
