package cn.galmevex.bbs.app.feature.setting.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.login.LoginActivity;

public class AccountTest extends ServerTestCase {

    private AccountActivity start() throws Exception {
        loginAs("bob", "bob12345");
        loginAs("alice", "alice123");
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static void longPressAndConfirm(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void addSignInAndDeleteAccounts() throws Exception {
        AccountActivity accounts = start();
        ListView list = accounts.findViewById(R.id.list);
        AccountManager store = App.getInstance().getSessionStore();

        shadowOf(accounts).clickMenuItem(R.id.action_add);
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("carol");
        ((EditText) login.findViewById(R.id.et_password)).setText("carol123");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> list.getChildCount() == 3 && shows(accounts.getWindow().getDecorView(), "添加成功"));
        assertTrue(login.isFinishing());
        assertTrue(shows(list.getChildAt(2), "carol"));
        assertEquals("alice", store.getActiveAccount().username);

        View bob = list.getChildAt(0);
        bob.findViewById(R.id.login).performClick();
        waitFor(() -> shows(bob, "积分：512"));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.logged_in).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.login).getVisibility());

        longPressAndConfirm(list, 0);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("alice", store.getAccount(0).username);
        assertEquals(2, accounts.getSharedPreferences("account", 0).getInt("accountNum", 0));
    }

    @Test
    public void theActiveAccountIsNotDeleted() throws Exception {
        AccountActivity accounts = start();
        ListView list = accounts.findViewById(R.id.list);
        longPressAndConfirm(list, 1);
        waitFor(() -> shows(accounts.getWindow().getDecorView(), "当前登录用户不允许删除！"));
        assertEquals(2, list.getChildCount());
    }
}
