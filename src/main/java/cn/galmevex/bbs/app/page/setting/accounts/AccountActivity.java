/*
 * Shows the stored accounts in AccountAdapter and lets the user add one. The add action opens
 * LoginActivity. When a LoginEvent arrives, onEvent refreshes the list, shows a toast and sets
 * result code 1 for the caller that opened this screen through start with request code 0.
 * Long-pressing an entry is handled by AccountLongClickListener.
 */
package cn.galmevex.bbs.app.page.setting.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.event.account.LoginEvent;
import cn.galmevex.bbs.app.page.login.LoginActivity;

import org.greenrobot.eventbus.Subscribe;

public class AccountActivity extends BaseActivity {

  AccountAdapter accountAdapter;

  public static void start(Activity ctx) {
    Intent intent = new Intent(ctx, AccountActivity.class);
    ctx.startActivityForResult(intent, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130903068);
    initToolbar();

    ListView listView = (ListView) findViewById(R.id.content);
    accountAdapter = new AccountAdapter(this);
    listView.setAdapter(accountAdapter);

    final AccountActivity self = this;
    listView.setOnItemLongClickListener(new AccountLongClickListener(self));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_accounts, menu);
    return true;
  }

  @Subscribe
  public void onEvent(LoginEvent event) {
    accountAdapter.notifyDataSetChanged();
    showToast("添加成功");
    setResult(1);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = true;
    int id = item.getItemId();
    // Home finishes the activity and, because its id is not action_add, still falls through to the
    // superclass. Only action_add returns true directly.
    if (id == android.R.id.home) finish();
    if (id == R.id.action_add) {
      LoginActivity.start(activity, true);
    } else {
      rv = super.onOptionsItemSelected(item);
    }
    return rv;
  }
}
