/*
 * Builds the about screen, which shows the app's version line and a list of authors. loadAuthors
 * reads each entry of authorIds from the local UserRepository into the parallel authors array and
 * hands that array to AuthorAdapter. When any author is missing locally, the
 * "last_update_about_time" stamp is reset. onResume checks that same key to decide whether to
 * fetch the first author through VersionCallback.
 */
package cn.galmevex.bbs.app.page.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.SDK.model.User;
import cn.galmevex.bbs.app.Utils.storage.Prefs;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.local.repository.UserRepository;
import cn.galmevex.bbs.app.net.ApiClient;

public class AboutActivity extends BaseActivity {

  AuthorAdapter adapter;

  String[] authorIds = {"dev_one", "dev_two", "dev_three", "dev_four", "dev_five"};
  /**
   * Index i of authors always holds the lookup result for authorIds[i], and that result may be
   * null.
   */
  User[] authors = new User[authorIds.length];

  public static void start(Context ctx) {
    Intent intent = new Intent(ctx, AboutActivity.class);
    ctx.startActivity(intent);
  }

  private void loadAuthors() {
    for (int i = 0; i < authorIds.length; i++) {
      User author = UserRepository.load(authorIds[i]);
      authors[i] = author;
      // onCreate runs loadAuthors before the first onResume, so a reset made here is seen by that
      // resume's expiry check.
      if (author == null) Prefs.resetTime("last_update_about_time");
    }
    adapter.setAuthors(authors);
  }

  private String getVersionInfo() {
    String versionName = null;
    String versionCode = null;
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
      versionCode = packageInfo.versionCode + "";
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // If the package lookup fails, both values stay null and the format prints them as the text
    // null.
    return String.format("Android 客户端 %s Build%s", versionName, versionCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.av_about);

    initToolbar();
    setThemeColor(-1);

    ListView listView = (ListView) findViewById(R.id.content);
    adapter = new AuthorAdapter(activity);
    listView.setAdapter(adapter);

    final AboutActivity self = this;
    listView.setOnItemClickListener(new AuthorClickListener(self));

    TextView version = (TextView) findViewById(R.id.version);
    version.setText(getVersionInfo());

    loadAuthors();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Prefs.isExpired("last_update_about_time", 24 * 3600)) {
      ApiClient.userApi().fetchUser(authorIds[0], new VersionCallback(this, 0));
    }
  }
}
