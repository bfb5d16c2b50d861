/*
 * Shows the thread list of one section, named by the "section" extra, using ThreadAdapter. The
 * section name and toolbar position come from the launch intent on first creation and from the
 * saved-state bundle after recreation. onSaveInstanceState writes the same two keys back.
 * loadThreads turns on the refresh spinner and requests the section's threads through
 * ThreadLoadCallback, and both onCreate and the refresh listener call it.
 */
package cn.galmevex.bbs.app.page.section.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.net.ApiClient;

public class SubSectionActivity extends BaseActivity {

  private String sectionName;
  private int position;
  ThreadAdapter adapter;
  ListView listView;

  public static void start(Context ctx, String sectionName, int position) {
    Intent intent = new Intent(ctx, SubSectionActivity.class);
    intent.putExtra("section", sectionName);
    intent.putExtra("position", position);
    ctx.startActivity(intent);
  }

  final void loadThreads() {
    refreshLayout.setRefreshing(true);
    ApiClient.sectionApi().fetchSection(sectionName, new ThreadLoadCallback(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130903071);

    // A non-null bundle means the activity is being recreated, so the bundle's values win over the
    // intent. In both branches a missing position falls back to 4.
    if (savedInstanceState == null) {
      sectionName = getIntent().getStringExtra("section");
      position = getIntent().getIntExtra("position", 4);
    } else {
      sectionName = savedInstanceState.getString("section");
      position = savedInstanceState.getInt("position", 4);
    }

    initSectionToolbar(position);
    setToolbarTitle("版面列表");
    refreshLayout.setRefreshListener(new RefreshListener(this));

    listView = (ListView) findViewById(R.id.content);
    adapter = new ThreadAdapter(this);
    listView.setAdapter(adapter);

    final SubSectionActivity self = this;
    listView.setOnItemClickListener(new ThreadClickListener(self));

    // Called last, after adapter and listView are assigned, so every creation starts one fresh
    // load.
    loadThreads();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("section", sectionName);
    outState.putInt("position", position);
    super.onSaveInstanceState(outState);
  }
}
