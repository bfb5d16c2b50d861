/*
 * Checks the main screen's drawer: the header's name, id and shortcuts, the menu rows, and the
 * account switcher. startMain builds MainActivity straight from an intent carrying show_start_up
 * false, so no welcome screen runs. It then waits until the header shows the expected display
 * name, which also proves the user was loaded. Accounts come from loginAs and the app's account
 * manager. Each click is followed by nextStarted to read which activity it asked for.
 */
package cn.galmevex.bbs.app.feature.main.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.collection.CollectionActivity;
import cn.galmevex.bbs.app.feature.follow.FansActivity;
import cn.galmevex.bbs.app.feature.follow.FollowActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.section.SectionActivity;
import cn.galmevex.bbs.app.feature.setting.SettingActivity;
import cn.galmevex.bbs.app.feature.setting.accounts.AccountActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.feature.vote.VoteListActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;

public class DrawerTest extends ServerTestCase {

    /**
     * The main screen as the login screen opens it, with the user's name loaded into the drawer.
     */
    private MainActivity startMain(String name) {
        Intent intent = new Intent(App.getInstance(), MainActivity.class).putExtra("show_start_up", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The name arrives after a load, so it is awaited. The header shows the display name here,
        // not the login id.
        waitFor(() -> name.equals(((TextView) main.findViewById(R.id.tv_username)).getText().toString()));
        return main;
    }

    private static String shownName(UserActivity user) {
        return ((TextView) user.findViewById(R.id.username)).getText().toString();
    }

    /**
     * Clicks the view and compares the class of the next started intent, so the test fails if the
     * click started nothing.
     */
    private static void assertOpens(Class<?> screen, View view) {
        view.performClick();
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void headerShortcutsAndMenuOpenTheirScreens() throws Exception {
        loginAs("alice", "alice123");
        MainActivity main = startMain("爱丽丝");
        assertEquals("alice", ((TextView) main.findViewById(R.id.tv_userid)).getText().toString());

        // The header picture opens the user's own page, built here with startNext so its shown
        // name can be read.
        main.findViewById(R.id.image_headPic).performClick();
        assertEquals("爱丽丝", shownName(startNext(UserActivity.class)));
        assertOpens(FollowActivity.class, main.findViewById(R.id.sec_focus));
        assertOpens(CollectionActivity.class, main.findViewById(R.id.sec_collect));
        assertOpens(FansActivity.class, main.findViewById(R.id.sec_fans));

        // Menu rows are taken by child index: 0 votes, 2 sections and 3 settings, while row 1
        // starts nothing and only shows a message.
        RecyclerView menu = main.findViewById(R.id.listView_drawer);
        assertOpens(VoteListActivity.class, menu.getChildAt(0));
        assertOpens(SectionActivity.class, menu.getChildAt(2));
        assertOpens(SettingActivity.class, menu.getChildAt(3));
        menu.getChildAt(1).performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), "Ops，该功能正在开发中，敬请期待～"));
        // Row 1's message came with no started intent.
        assertNull(nextStarted());
    }

    @Test
    public void switchingAccountLoadsTheOtherUserAndMakesItActive() throws Exception {
        // Two logins store two accounts, and alice, signed in last, is the active one.
        loginAs("bob", "bob12345");
        loginAs("alice", "alice123");
        MainActivity main = startMain("爱丽丝");

        // The more layout brings the account list into view.
        main.findViewById(R.id.ic_more_layout).performClick();
        RecyclerView accounts = main.findViewById(R.id.accounts);
        // Three rows appear. Row 0 is bob's and row 2 opens the account screen.
        waitFor(() -> accounts.getChildCount() == 3);
        assertTrue(shows(accounts.getChildAt(0), "bob"));
        accounts.getChildAt(0).performClick();
        waitFor(() -> "鲍勃".equals(((TextView) main.findViewById(R.id.tv_username)).getText().toString()));
        // The switch changes the account manager's active account, not only the drawer's text.
        assertEquals("bob", App.getInstance().getAccountManager().getActiveAccount().username);

        main.findViewById(R.id.image_headPic).performClick();
        assertEquals("鲍勃", shownName(startNext(UserActivity.class)));
        assertOpens(AccountActivity.class, accounts.getChildAt(2));
    }

    @Test
    public void aFailedSwitchKeepsTheActiveAccount() throws Exception {
        loginAs("alice", "alice123");
        // Bob is stored with the token "revoked", which the server is expected to reject, so
        // switching to him must fail.
        App.getInstance().getAccountManager().addOrUpdateAccount("bob", "revoked", 0);
        MainActivity main = startMain("爱丽丝");
        main.findViewById(R.id.ic_more_layout).performClick();
        RecyclerView accounts = main.findViewById(R.id.accounts);
        waitFor(() -> accounts.getChildCount() == 3);
        // In this list, row 1 is the stored bob account.
        accounts.getChildAt(1).performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), "您未登录，请登录后再试"));
        assertEquals("alice", App.getInstance().getAccountManager().getActiveAccount().username);
        // The follow check runs with whatever token is current, so isFollow being true shows
        // requests still go out as alice.
        assertTrue(ApiClient.executeSync(ApiClient.userService().getUser("bob")).parseFirst(User.class).isFollow);
    }
}
