/*
 * Sends start-up to the login screen when no account is active and to the main screen otherwise,
 * closes itself, then asks SettingManager to fetch settings.
 */
package cn.galmevex.bbs.app.feature.login;

import android.os.Bundle;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.settings.SettingManager;
import cn.galmevex.bbs.app.feature.main.MainActivity;

public class WelcomeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(App.getInstance().getAccountManager().getActiveAccount() == null)
        {
            LoginActivity.launchFrom(activity);
        }
        else
        {
            MainActivity.start(activity);
        }
        finish();
        SettingManager.getInstance().fetchSetting();
    }
}
