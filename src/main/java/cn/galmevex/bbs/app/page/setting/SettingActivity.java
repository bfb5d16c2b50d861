/*
 * Builds the settings screen from the views in av_setting. onCreate calls four setup methods that
 * attach listeners to the push, account, history and menu entries. The three toggles go through
 * SettingItem.bindSwitch, which shows a switch seeded from the default SharedPreferences under the
 * given key, with on as the default. bindSwitch also hands the listener passed in to the switch's
 * change handler. The other entries are plain click targets, and each click listener receives this
 * activity.
 */
package cn.galmevex.bbs.app.page.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.page.setting.views.SettingItem;
import cn.galmevex.bbs.app.page.setting.views.SettingTitle;

public class SettingActivity extends BaseActivity {

  public static void start(Context ctx) {
    Intent intent = new Intent(ctx, SettingActivity.class);
    ctx.startActivity(intent);
  }

  private void setupPush() {
    SettingTitle sectionPush = (SettingTitle) findViewById(R.id.section_push);
    // The push title's divider is hidden with GONE, so it takes no space in the layout.
    sectionPush.setDividerVisible(false);

    SettingItem settingPush = (SettingItem) findViewById(R.id.setting_push);
    settingPush.bindSwitch("setting_push", true, new PushSwitchListener(SettingActivity.this));
  }

  private void setupAccountItem() {

    View settingAccount = findViewById(R.id.setting_account);
    // The account entry gets a plain click listener rather than a switch, so bindSwitch's
    // setClickable(false) never applies to it.
    settingAccount.setOnClickListener(new AccountClickListener(SettingActivity.this));

  }

  private void setupHistoryItems() {

    SettingItem settingHistory = (SettingItem) findViewById(R.id.setting_history);
    // Search history and visited-thread history use separate keys, so each toggle is stored and
    // read on its own.
    settingHistory.bindSwitch("setting_search_history", true, new SearchHistorySwitchListener(SettingActivity.this));

    SettingItem settingVisitor = (SettingItem) findViewById(R.id.setting_visitor);
    settingVisitor.bindSwitch("setting_threads_history", true, new ThreadsHistorySwitchListener(SettingActivity.this));

  }

  private void setupMenuItems() {

    View menuClear = findViewById(R.id.menu_clear);
    menuClear.setOnClickListener(new ClearCacheListener(SettingActivity.this));

    View menuFeedback = findViewById(R.id.menu_feedback);
    menuFeedback.setOnClickListener(new FeedbackListener(SettingActivity.this));

    View menuAbout = findViewById(R.id.menu_about);
    menuAbout.setOnClickListener(new AboutListener(SettingActivity.this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.av_setting);

    initToolbar();

    // 消息推送
    setupPush();

    // 账号管理
    setupAccountItem();

    // 历史记录
    setupHistoryItems();

    // 其他选项
    setupMenuItems();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_setting, menu);
    // Returning true makes the inflated menu show.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }
}
