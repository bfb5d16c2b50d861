/*
 * Lists saved accounts and lets the user add one through the login screen, or delete one with a
 * long press and a confirmation. The list adapter reads the shared account manager, so this
 * activity only changes the manager and tells the adapter to redraw. The activity is started for a
 * result, and both a delete and an add set result 1 so the caller can tell that the accounts
 * changed.
 */
package cn.galmevex.bbs.app.feature.setting.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.notify.util.AccountAddedEvent;
import cn.galmevex.bbs.app.feature.login.LoginActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.net.model.Account;

import org.greenrobot.eventbus.Subscribe;

public class AccountActivity extends BaseActivity {

    private AccountListAdapter adapter;

    /**
     * position indexes the same account manager list the adapter reads, so removing and then
     * notifying keeps the two in step.
     */
    private void deleteAccount(int position, View view) {
        AccountManager accountManager = App.getInstance().getAccountManager();
        Account deletedAccount = accountManager.getAccount(position);
        // Deleting the account in use is refused with a message, and the list is left as it is.
        if (deletedAccount.isActive) {
            showMessage("当前登录用户不允许删除！");
        } else {
            accountManager.removeAccount(position);
            adapter.notifyDataSetChanged();
            setResult(1);
        }
    }

    public static void start(Activity activity) {
        // Uses request code 0; the caller sees result 1 if any account was added or removed.
        activity.startActivityForResult(new Intent(activity, AccountActivity.class), 0);
    }

    private boolean handleLongClick(AdapterView parent, View view, int position, long id) {
        // Deletion runs only from the confirm button, using the position captured when the long
        // press happened.
        new MessageDialog(activity)
                .setMessage("是否删除此账户？")
                .setNegativeText("取消")
                .setPositiveButton("确认", v -> deleteAccount(position, v))
                .show();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();

        ListView listView = (ListView)findViewById(R.id.list);
        adapter = new AccountListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this::handleLongClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            LoginActivity.launchWithFlag(activity, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called through the event bus when an account is added; since the adapter reads the manager
     * live, a redraw is enough to show the new entry.
     */
    @Subscribe
    public void onEvent(AccountAddedEvent event) {
        adapter.notifyDataSetChanged();
        showMessage("添加成功");
        setResult(1);
    }
}
