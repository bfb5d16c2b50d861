/*
 * Tests the main screen: its three tabs and the pager, the notification badge fed by the push
 * service, back-key handling with the drawer and the developer option, and the white-list tip
 * dialog. launch enters through the welcome screen. It logs in only when no account is active, so
 * repeated launches within one test keep the session. It expects the main screen to start first
 * and the splash second. The tip preference decides whether the dialog appears.
 */
package cn.galmevex.bbs.app.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.NotifyService;
import cn.galmevex.bbs.app.feature.develop.DeveloperActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.splash.SplashActivity;

public class MainScreenTest extends ServerTestCase {
    /**
     * Launches the app as alice, the white-list tip already acknowledged unless asked otherwise.
     */
    private MainActivity launch(boolean tipKnown) throws Exception {
        // A second launch within the same test reuses the active session instead of logging in
        // again.
        if (App.getInstance().getAccountManager().getActiveAccount() == null) loginAs("alice", "alice123");
        if (tipKnown) {
            // apply writes to disk later, but the in-memory value is visible at once to the next
            // read of the same preferences.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("known_white_list_tips", true).apply();
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        // The splash starts after the main screen, so it is the next intent once startNext has
        // consumed the main one.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        return main;
    }

    /**
     * Whether the notification menu item shows the icon of the given id.
     */
    private static boolean isIcon(MainActivity main, int id) {
        // Idling first lets a pending menu invalidation run, so the icon read is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable icon = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notify).getIcon();
        // Drawables loaded from the same resource are distinct objects but share one constant
        // state, so comparing the states identifies the resource.
        return icon.getConstantState() == main.getDrawable(id).getConstantState();
    }

    private static boolean back(MainActivity main) {
        // onKeyDown's return value tells whether the screen handled back.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void threeTabsStartOnTheTopTenAndTheStripFollowsThePager() throws Exception {
        MainActivity main = launch(true);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"首页", "十大", "收藏"};
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        // The pager opens on index 1, the second tab.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());

        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // After the pager moves to page 0, only the first tab is selected.
        for (int i = 0; i < 3; i++) assertEquals(i == 0, strip.getChildAt(i).isSelected());
    }

    @Test
    public void unreadCountsFromThePushServiceBadgeTheNotificationIcon() throws Exception {
        MainActivity main = launch(true);
        assertTrue(isIcon(main, R.mipmap.toolbar_message));

        // alice has an unread mail: the service the main screen started polls and says so.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        // create must run before startCommand; flags are 0 and the start id is 1.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, started)
                .create().startCommand(0, 1);
        try {
            waitFor(() -> isIcon(main, R.mipmap.toolbar_message_badge));
            // A main screen opened later reads the counts back.
            assertTrue(isIcon(launch(true), R.mipmap.toolbar_message_badge));
        } finally {
            // Destroying the service in finally stops its polling even when an assertion fails.
            service.destroy();
        }
    }

    @Test
    public void backClosesTheDrawerElseGoesHome() throws Exception {
        MainActivity main = launch(true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(back(main));
        // The drawer slides shut frame by frame, as the window's drawing drives it.
        for (int frame = 0; frame < 30 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Each pass advances the clock 20 ms and then lets the drawer step its scroll, for at
            // most 30 passes, or 600 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer uses up the back press without starting anything.
        assertNull(nextStarted());

        assertTrue(back(main));
        // With the drawer closed, back sends a home intent and leaves the main screen running.
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDeveloperOptionMakesBackFinishTheMainScreen() throws Exception {
        MainActivity main = launch(true);
        DeveloperActivity.start(main);
        DeveloperActivity developer = startNext(DeveloperActivity.class);
        // The toggle turns on the option that makes back finish the main screen.
        developer.findViewById(R.id.main_back_to_finish).findViewById(R.id.toggle).performClick();

        assertTrue(back(main));
        assertTrue(main.isFinishing());
        // No home intent is sent when back finishes the screen.
        assertNull(nextStarted());
    }

    @Test
    public void theWhiteListTipShowsOnEachLaunchUntilAcknowledged() throws Exception {
        launch(false);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(App.getInstance().getString(R.string.message_add_white_list_tips),
                ((TextView) tip.findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog without acknowledging it, so the next launch shows it again.
        tip.findViewById(R.id.button_cancel).performClick();
        assertFalse(tip.isShowing());

        launch(false);
        tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Accept stores the acknowledgement.
        tip.findViewById(R.id.button_accept).performClick();
        assertFalse(tip.isShowing());

        launch(false);
        // No new dialog was created, so the latest one is still the one accepted above.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }
}
