/*
 * Hosts the forum's main screen: it may first launch the splash over itself, then builds the
 * toolbar, a drawer controller and a tab controller, and registers both controllers with the
 * default EventBus until onDestroy. The toolbar's notification icon follows the latest
 * UnreadCounts: onNotifyEvent stores it and invalidates the menu, and onPrepareOptionsMenu then
 * picks the badged or plain icon. Startup also requests the database, may start the push service,
 * and either shows a one-time white-list tip or schedules an update check. The back key closes the
 * drawer first, then finishes or sends the user to the home screen depending on a setting.
 */
package cn.galmevex.bbs.app.feature.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ViewCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.base.NotifyService;
import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.app.event.notify.UnreadCounts;
import cn.galmevex.bbs.app.data.settings.AppSettings;
import cn.galmevex.bbs.app.data.settings.SettingManager;
import cn.galmevex.bbs.app.feature.main.drawer.DrawerController;
import cn.galmevex.bbs.app.feature.main.tabs.MainTabsController;
import cn.galmevex.bbs.app.feature.notify.NotifyActivity;
import cn.galmevex.bbs.app.feature.search.SearchActivity;
import cn.galmevex.bbs.app.feature.splash.SplashActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.common.util.StatusBarUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    /**
     * Created in setupViews; onToolbarClick, onKeyDown-free paths aside, onDestroy and
     * onActivityResult rely on the controllers being non-null, so setupViews must have run first.
     */
    private MainTabsController tabController;
    /**
     * Last unread counts received; it can be null when no sticky event had been posted, which
     * onPrepareOptionsMenu treats as nothing unread.
     */
    private UnreadCounts latestNotify;
    private DrawerController drawer;

    /**
     * Leaves the show_start_up extra unset, so onCreate reads its default of true and shows the
     * splash.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * onCreate reads false from this extra and goes straight to the main layout without the
     * splash.
     */
    public static void startWithoutSplash(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("show_start_up", false);
        context.startActivity(starter);
    }

    /**
     * Must run after setContentView, since it looks up views from activity_main.
     */
    private void setupViews() {
        initViews();

        StatusBarUtils.makeStatusBarTransparent(this);
        StatusBarUtils.applyStatusBarPadding(toolbar);

        float elevation = getResources().getDimension(R.dimen.elevation_level1);
        ViewCompat.setElevation(findViewById(R.id.sliding_tabs), elevation);
        toolbar.setOnClickListener(this::onToolbarClick);
        // Called only for its side effect during startup; the returned database is not kept.
        DatabaseHelper.getInstance().getWritableDatabase();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Push defaults to on: the service starts unless setting_push was saved as false.
        if (preferences.getBoolean("setting_push", true)) {
            startService(new Intent(activity, NotifyService.class));
        }

        // Until the positive button stores known_white_list_tips, each launch shows this dialog
        // and skips the update check; after that the dialog no longer appears and the check runs
        // instead.
        if (!preferences.getBoolean("known_white_list_tips", false)) {
            new MessageDialog(activity)
                    .setMessage(getString(R.string.message_add_white_list_tips))
                    .setNegativeText("好的")
                    .setPositiveButton("我知道了", v -> markWhiteListTipsShown(preferences, v))
                    .show();
        } else {
            // Runs the check 2000 ms later on the toolbar's message queue.
            toolbar.postDelayed(this::checkForUpdate, 2000L);
        }

        // Seeds the badge from a sticky UnreadCounts posted before this activity existed; the
        // value may be null.
        onNotifyEvent(EventBus.getDefault().getStickyEvent(UnreadCounts.class));

        drawer = new DrawerController(this);
        tabController = new MainTabsController(this);

        // onDestroy unregisters both, so each controller receives events only while this activity
        // lives.
        EventBus.getDefault().register(drawer);
        EventBus.getDefault().register(tabController);
    }

    /**
     * Tapping the toolbar scrolls the current tab back to its top through the pager adapter.
     */
    private void onToolbarClick(View v) {
        tabController.refreshCurrentTab();
    }

    private void checkForUpdate() {
        // The weak reference lets SettingManager hold the activity without keeping it alive if it
        // is destroyed before the check finishes.
        SettingManager.getInstance().showUpdateIfNeeded(new WeakReference<>(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A null intent or a missing extra both count as wanting the splash; it is started before
        // the layout is set, so it opens on top while this activity builds.
        if (intent == null || intent.getBooleanExtra("show_start_up", true)) {
            SplashActivity.start(activity);
        }

        setContentView(R.layout.activity_main);

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AccountActivity answers 1 after an account was added or deleted.
        if (requestCode == 0 && resultCode == 1) {
            drawer.refreshAccounts();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(drawer);
        EventBus.getDefault().unregister(tabController);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key returns true whether or not the drawer was open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else if (AppSettings.getInstance().mainBackToFinish.getValue()) {
                finish();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        } else {
            // Keys other than menu and back fall through to default handling.
            return false;
        }

        return true;
    }

    @Subscribe
    public void onNotifyEvent(UnreadCounts unreadCounts) {
        latestNotify = unreadCounts;
        // Makes the system call onPrepareOptionsMenu again so the notification icon is redrawn.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notify) {
            NotifyActivity.start(activity);
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            SearchActivity.start(activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The badge shows only when counts exist and report unread items.
        if (latestNotify != null && latestNotify.hasUnread()) {
            menu.findItem(R.id.action_notify).setIcon(R.mipmap.toolbar_message_badge);
        } else {
            menu.findItem(R.id.action_notify).setIcon(R.mipmap.toolbar_message);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The View parameter lets this match the button's click callback; apply writes the flag
     * asynchronously, and the next launch skips the dialog.
     */
    private static void markWhiteListTipsShown(SharedPreferences preferences, View ignored) {
        preferences
                .edit()
                .putBoolean("known_white_list_tips", true)
                .apply();
    }

}
