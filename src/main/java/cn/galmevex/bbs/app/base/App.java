/*
 * Application subclass that builds the app-wide objects when the process starts and exposes itself
 * through a static accessor set in onCreate. Board config and accounts are created first, then the
 * API client is set up from the active account, and finally the default preferences and an
 * activity tracker are attached.
 */
package cn.galmevex.bbs.app.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.account.BoardConfig;
import cn.galmevex.bbs.common.lifecycle.ActivityTracker;
import cn.galmevex.bbs.net.ApiClient;

public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;

    private BoardConfig boardConfig;
    private AccountManager accountManager;
    public SharedPreferences preferences;

    public static App getInstance() {
        return instance;
    }

    public BoardConfig getBoardConfig() {
        return boardConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        boardConfig = new BoardConfig(this);
        accountManager = new AccountManager(this);
        // The API client is initialised and given the token only when an account is already
        // active; with none, this step is skipped entirely.
        if (accountManager.getActiveAccount() != null) {
            ApiClient.init(this);
            ApiClient.setToken(accountManager.getActiveAccount().token);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }
}
