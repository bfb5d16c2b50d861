/*
 * Tests the account list screen against two stored accounts: adding one through the login screen,
 * signing a stored one in from its row, and deleting by long press and confirm. It also checks
 * that deleting the active account is refused. The drawer test shows that a deletion made on that
 * screen reaches the main screen's drawer only through the activity result fed back to it; row
 * indices follow login order.
 */
package cn.galmevex.bbs.app.feature.setting.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.login.LoginActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;

public class AccountTest extends ServerTestCase {

    /**
     * Two logins leave two accounts with the later one active; row 0 is the earlier account, row 1
     * the active one.
     */
    private AccountActivity start() throws Exception {
        loginAs("bob", "bob12345");
        loginAs("alice", "alice123");
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /**
     * Calls the long-click listener directly with the position also as the id, then accepts the
     * confirmation dialog it opens.
     */
    private static void longPressAndConfirm(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void addSignInAndDeleteAccounts() throws Exception {
        AccountActivity accounts = start();
        ListView list = accounts.findViewById(R.id.list);
        AccountManager store = App.getInstance().getAccountManager();

        shadowOf(accounts).clickMenuItem(R.id.action_add);
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("carol");
        ((EditText) login.findViewById(R.id.et_password)).setText("carol123");
        login.findViewById(R.id.bt_login).performClick();
        // Adding waits for both the third row and the success message; the active account stays
        // the one signed in before.
        waitFor(() -> list.getChildCount() == 3 && shows(accounts.getWindow().getDecorView(), "添加成功"));
        assertTrue(login.isFinishing());
        assertTrue(shows(list.getChildAt(2), "carol"));
        assertEquals("alice", store.getActiveAccount().username);

        View bob = list.getChildAt(0);
        // Signing in from row 0 fills that row with the account's points and swaps its login
        // button for the logged-in marker.
        bob.findViewById(R.id.login).performClick();
        waitFor(() -> shows(bob, "积分：512"));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.logged_in).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.login).getVisibility());

        longPressAndConfirm(list, 0);
        waitFor(() -> list.getChildCount() == 2);
        // With row 0 gone the former row 1 moves to index 0, and the stored count in the account
        // preferences drops to 2.
        assertEquals("alice", store.getAccount(0).username);
        assertEquals(2, accounts.getSharedPreferences("account", 0).getInt("accountNum", 0));
    }

    @Test
    public void aDeletionReachesTheDrawer() throws Exception {
        loginAs("bob", "bob12345");
        loginAs("alice", "alice123");
        Intent intent = new Intent(App.getInstance(), MainActivity.class).putExtra("show_start_up", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.ic_more_layout).performClick();
        RecyclerView drawerList = main.findViewById(R.id.accounts);
        // The drawer lists three rows here: the two accounts and a last entry that opens account
        // management.
        waitFor(() -> drawerList.getChildCount() == 3);
        drawerList.getChildAt(2).performClick();
        Intent request = nextStarted();
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, request).setup().get();
        longPressAndConfirm(accounts.findViewById(R.id.list), 0);

        // The drawer learns of the deletion only from this result, handed back to the main screen
        // with the request that started the list.
        shadowOf(main).receiveResult(request, shadowOf(accounts).getResultCode(), null);
        waitFor(() -> drawerList.getChildCount() == 2);
        assertTrue(shows(drawerList.getChildAt(0), "alice"));
        drawerList.getChildAt(1).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theActiveAccountIsNotDeleted() throws Exception {
        AccountActivity accounts = start();
        ListView list = accounts.findViewById(R.id.list);
        // Row 1 is the active account, so the confirm is refused with a message and both rows
        // remain.
        longPressAndConfirm(list, 1);
        waitFor(() -> shows(accounts.getWindow().getDecorView(), "当前登录用户不允许删除！"));
        assertEquals(2, list.getChildCount());
    }
}
