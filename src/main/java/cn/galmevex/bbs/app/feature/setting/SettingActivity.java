/*
 * Builds the settings screen by wiring views from its layout to actions: switches bound to stored
 * preferences, and buttons that open other screens or start an update check. onCreate sets the
 * layout and the base views first, then each setup method looks up its views and attaches a
 * handler, so they must run after setContentView. Toggle handlers receive the new checked state.
 * The two history handlers are static because they touch only the storage classes.
 */
package cn.galmevex.bbs.app.feature.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.base.NotifyService;
import cn.galmevex.bbs.app.cache.SearchHistoryDao;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.data.settings.SettingManager;
import cn.galmevex.bbs.app.feature.mail.MailActivity;
import cn.galmevex.bbs.app.feature.setting.accounts.AccountActivity;
import cn.galmevex.bbs.app.ui.setting.SettingItem;
import cn.galmevex.bbs.app.ui.setting.SettingTitle;

public class SettingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    private void openAbout(View view) {
        AboutActivity.start(activity);
    }

    private void openMail(View view) {
        MailActivity.start(activity);
    }

    /**
     * Turning the switch off erases the saved thread history; turning it on does nothing here.
     */
    private static void handleThreadsHistory(boolean checked) {
        if (!checked) {
            ThreadsHistoryDao.clearThreadsHistory();
        }
    }

    private void checkUpdate(View view) {
        // The loading dialog is shown before the check starts, so it is already up while
        // checkForUpdate runs.
        loadingDialog.setMessage("检查更新中...");
        loadingDialog.show();
        SettingManager.getInstance().checkForUpdate(activity);
    }

    private static void handleSearchHistory(boolean checked) {
        if (!checked) {
            SearchHistoryDao.clearSearchHistory();
        }
    }

    private void openRecommend(View view) {
        RecommendActivity.start(activity);
    }

    /**
     * Starts or stops the notification service to match the switch, using an explicit intent for
     * the same service class in both cases.
     */
    private void toggleNotifyService(boolean checked) {
        if (checked) {
            activity.startService(new Intent(activity, NotifyService.class));
        } else {
            activity.stopService(new Intent(activity, NotifyService.class));
        }
    }

    private void openAccounts(View v) {
        AccountActivity.start(activity);
    }

    private void setupTitleAndPush() {
        SettingTitle titleView = (SettingTitle)findViewById(R.id.top_title);
        titleView.setDividerVisible(false);

        SettingItem push = (SettingItem)findViewById(R.id.push);
        // Bound to the setting_push key, with true passed as the default value.
        push.bindPreferenceToggle("setting_push", true, this::toggleNotifyService);
    }

    private void setupAccountButton() {
        findViewById(R.id.multi_account).setOnClickListener(this::openAccounts);
    }

    private void setupHistoryToggles() {
        SettingItem searchHistoryItem = (SettingItem)findViewById(R.id.search_history);
        // Each history switch has its own key, and unchecking one clears only that history.
        searchHistoryItem.bindPreferenceToggle("setting_search_history", true,
                SettingActivity::handleSearchHistory);

        SettingItem threadsHistoryItem = (SettingItem)findViewById(R.id.threads_history);
        threadsHistoryItem.bindPreferenceToggle("setting_threads_history", true,
                SettingActivity::handleThreadsHistory);
    }

    private void setupClickListeners() {
        findViewById(R.id.recommend).setOnClickListener(this::openRecommend);
        findViewById(R.id.check_update).setOnClickListener(this::checkUpdate);
        findViewById(R.id.feedback).setOnClickListener(this::openMail);
        findViewById(R.id.about).setOnClickListener(this::openAbout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        // These lookups need the layout set above; run before setContentView, they would find no
        // views.
        setupTitleAndPush();
        setupAccountButton();
        setupHistoryToggles();
        setupClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }
}
