/*
 * Lists discussion sections. onCreate fills SectionAdapter from the locally stored sections, so
 * the list shows at once. refreshSections turns on the refresh spinner and asks the network API
 * for sections through SectionLoadCallback. Both the pull-to-refresh listener and onResume trigger
 * refreshSections, but onResume does so only when the stored last-update time has expired.
 */
package cn.galmevex.bbs.app.page.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.SDK.model.Section;
import cn.galmevex.bbs.app.Utils.storage.Prefs;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.local.repository.SectionRepository;
import cn.galmevex.bbs.app.net.ApiClient;

import java.util.List;

public class SectionActivity extends BaseActivity {

  SectionAdapter adapter;
  ListView listView;

  public static void start(Context ctx) {
    Intent intent = new Intent(ctx, SectionActivity.class);
    ctx.startActivity(intent);
  }

  final void refreshSections() {
    refreshLayout.setRefreshing(true);
    ApiClient.sectionApi().fetchSections(new SectionLoadCallback(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130903083);

    initToolbar();
    refreshLayout.setRefreshListener(new RefreshListener(this));

    // 加载讨论区数据
    List<Section> sections = SectionRepository.loadAll();

    listView = (ListView) findViewById(R.id.content);
    adapter = new SectionAdapter(this);
    adapter.setSections(sections);
    listView.setAdapter(adapter);

    final SectionActivity ctx = this;
    listView.setOnItemClickListener(new SectionClickListener(ctx));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // 若间隔超过一段时间，则执行自动刷新
    if (Prefs.isExpired("last_update_section_time", 24 * 3600)) {
      refreshSections();
    }
  }
}
