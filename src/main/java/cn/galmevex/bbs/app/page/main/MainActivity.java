/*
 * Main screen. onCreate runs init, then creates the drawer and home controllers and registers both
 * on the default EventBus; onDestroy unregisters them. init sets up the toolbar, opens the
 * database, starts NotifyService when push is enabled, runs the Umeng update and online-config
 * checks and shows a one-time tips dialog. It also applies the sticky unread event and, unless
 * told not to, shows a startup overlay for 2 seconds. Unread state flows through onNotifyEvent,
 * invalidateOptionsMenu and onPrepareOptionsMenu to pick the notification icon. The menu and back
 * keys are intercepted.
 */
package cn.galmevex.bbs.app.page.main;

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
import cn.galmevex.bbs.app.Utils.UI.Views.DialogUtils;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.base.NotifyService;
import cn.galmevex.bbs.app.data.db.DatabaseHelper;
import cn.galmevex.bbs.app.data.event.notify.NewMessageEvent;
import cn.galmevex.bbs.app.page.main.drawer.DrawerController;
import cn.galmevex.bbs.app.page.main.home.HomeController;
import cn.galmevex.bbs.app.page.notify.NotifyActivity;
import cn.galmevex.bbs.app.page.search.SearchActivity;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    private DrawerController drawerController;
    /**
     * Last unread event seen; null counts as nothing unread.
     */
    private NewMessageEvent unreadStatus;
    HomeController notifyListener;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Setting "show_start_up" to false skips the overlay; start(Context) leaves the extra absent,
     * and it defaults to true.
     */
    public static void startSkippingSplash(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("show_start_up", false);
        context.startActivity(intent);
    }

    private void init() {
        setupToolbar();
        setupStatusBar();
        setupToolbarView((View) toolbar);

        float toolbarElevation = getResources().getDimension(R.dimen.toolbar_elevation);
        ViewCompat.setElevation(findViewById(R.id.toolbar_container), toolbarElevation);

        toolbar.setOnClickListener(new ToolbarClickListener(this));

        // Called only for its side effect at startup; the returned database isn't kept.
        DatabaseHelper.getInstance().getWritableDatabase();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Push defaults to on when the setting was never saved.
        if (prefs.getBoolean("setting_push", true)) {
            startService(new Intent(context, NotifyService.class));
        }

        UmengUpdateAgent.update(context);
        OnlineConfigAgent.getInstance().updateOnlineConfig(context);

        // Shown on each launch until "known_white_list_tips" is true; the listener receives prefs.
        if (!prefs.getBoolean("known_white_list_tips", false)) {
            DialogUtils.createTipsDialog(context,
                    context.getString(R.string.known_white_list_tips),
                    "我知道了", "好的", new WhiteListTipsListener(this, prefs)
            ).show();
        }

        // Apply the last notification state posted before this activity existed
        onNotifyEvent(EventBus.getDefault().getStickyEvent(NewMessageEvent.class));

        if (getIntent().getBooleanExtra("show_start_up", true)) {
            final View startupPage = findViewById(R.id.startup_layout);
            startupPage.setVisibility(View.VISIBLE);
            // The overlay is hidden by StartupHideRunnable after 2000 ms.
            startupPage.postDelayed(new StartupHideRunnable(this, startupPage), 2000);
        }
    }

    public void showUnderDevelopment() {
        showToast("Ops，该功能正在开发中，敬请期待～");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        init();
        drawerController = new DrawerController(this);
        notifyListener = new HomeController(this);
        // Registration must stay paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(drawerController);
        EventBus.getDefault().register(notifyListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(drawerController);
        EventBus.getDefault().unregister(notifyListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is always consumed; it only closes an open drawer and never opens one.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerController.isOpen()) {
                drawerController.close();
            }
            return true;
        }

        // Back closes the drawer, otherwise goes to the home screen instead of finishing
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerController.isOpen()) {
                drawerController.close();
            } else {
                // Sends the user to the launcher while this activity stays alive in its task.
                Intent backToHome = new Intent(Intent.ACTION_MAIN);
                backToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                backToHome.addCategory(Intent.CATEGORY_HOME);
                startActivity(backToHome);
            }
            return true;
        }
        // Other keys return false without calling super, so the activity's default key handling is
        // skipped for them.
        return false;
    }

    @Subscribe
    public void onNotifyEvent(NewMessageEvent event) {
        unreadStatus = event;
        // Invalidating rebuilds the menu, which calls onPrepareOptionsMenu to update the icon.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action_search_specific_user item is the notification entry: it opens NotifyActivity
        // and gets its icon in onPrepareOptionsMenu.
        if (menuItem.getItemId() == R.id.action_search_specific_user) {
            NotifyActivity.start(context);
            return true;
        }

        if (menuItem.getItemId() == R.id.action_search_article) {
            SearchActivity.start(context);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The "new" icon appears only when an event has arrived and reports unread items.
        if (unreadStatus != null && unreadStatus.hasUnread()) {
            menu.findItem(R.id.action_search_specific_user).setIcon(R.mipmap.action_notification_new_m);
        } else {
            menu.findItem(R.id.action_search_specific_user).setIcon(R.mipmap.action_notification_normal_m);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
