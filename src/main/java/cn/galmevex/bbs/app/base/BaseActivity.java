/*
 * Shared base for the app's screens: it sets up a themed toolbar, an optional pull-to-refresh
 * layout and a view that anchors snackbars, and gives subclasses Snackbar, Toast and
 * loading-dialog feedback. onCreate prepares the enter animation and the loading dialog and
 * registers with EventBus, and onDestroy unregisters. Subclasses must call initViews after setting
 * their content view, because the toolbar, theme and snackView are only assigned there and every
 * snackbar helper needs snackView. Pause and resume are reported to the analytics agent.
 */
package cn.galmevex.bbs.app.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ui.dialog.ProgressDialog;
import cn.galmevex.bbs.app.ui.color.ThemeAttrs;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.common.event.base.BaseActivityEvent;
import cn.galmevex.bbs.net.response.ApiException;

import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
  /**
   * Same object as this, passed wherever a BaseActivity or Context is needed, such as the loading
   * dialog and the snackbar action.
   */
  protected BaseActivity activity = this;
  /**
   * Null until initViews runs; BaseFragment.setupViews reads it from the hosting activity.
   */
  public ThemeAttrs theme;
  protected Toolbar toolbar;
  protected SwipeRefreshLayout refreshLayout;
  protected Animation enterAnimation;
  protected ProgressDialog loadingDialog;
  /**
   * Every Snackbar here is made on this view, so the snackbar helpers work only after initViews
   * has found R.id.snack_view.
   */
  protected View snackView;

  @Subscribe public void onBaseEvent(BaseActivityEvent event) {
  }

  private void openNetworkSettings(View view) {
    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    startActivity(intent);
  }

  /**
   * A null error shows the generic unknown-error text, and a network error goes to
   * showNetworkError to get the settings action. Any other error shows its own message.
   */
  public void showError(ApiException error) {
    Snackbar snackbar;
    if (error == null) {
      snackbar = Snackbar.make(snackView, getString(R.string.error_unknow), Snackbar.LENGTH_LONG);
    } else {
      if (error.isNetworkError()) {
        showNetworkError();
        return;
      } else {
        snackbar = Snackbar.make(snackView, error.getMessage(), Snackbar.LENGTH_LONG);
      }
    }
    snackbar.show();
  }

  public void showMessage(String message) {
    if (!TextUtils.isEmpty(message)) {
      Snackbar.make(snackView, message, Snackbar.LENGTH_LONG).show();
    }
  }

  public void setRefreshing(boolean refreshing) {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(refreshing);
    }
  }

  public void showToastError(ApiException error) {
    String message;
    if (error == null) {
      message = getString(R.string.error_unknow);
    } else {
      message = error.getMessage();
    }
    showToast(message);
  }

  public void showToast(String message) {
    if (!TextUtils.isEmpty(message)) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * level is a dimension resource id, not a pixel value; -1 selects elevation_level0. initViews
   * passes elevation_level2.
   */
  protected void setElevation(int level) {
    if (level != -1) {
      ViewCompat.setElevation(findViewById(R.id.toolbar), getResources().getDimension(level));
    } else {
      ViewCompat.setElevation(findViewById(R.id.toolbar),
          getResources().getDimension(R.dimen.elevation_level0));
    }
  }

  protected void showTitle(String title) {
    getSupportActionBar().setTitle(title);
  }

  /**
   * Reads an int from the App preferences; a missing key yields 0.
   */
  protected int readSetting(String key) {
    App app = (App) getApplication();
    return app.preferences.getInt(key, 0);
  }

  public void showNetworkError() {
    Snackbar snackbar = Snackbar.make(snackView, getString(R.string.network_error), Snackbar.LENGTH_LONG);
    // The action button opens the system wireless settings through openNetworkSettings.
    snackbar.setAction("检查设置", view -> activity.openNetworkSettings(view));
    snackbar.show();
  }

  /**
   * The layout must contain R.id.toolbar, because it is used without a null check; R.id.refresh is
   * optional.
   */
  protected void initViews() {
    theme = ThemeHelper.getThemeColors(getTheme());
    snackView = findViewById(R.id.snack_view);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setBackgroundColor(theme.primary);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
    if (refreshLayout != null) {
      // 48 dp converted to pixels for where the spinner stops, so a density of 3.0 gives 144 px.
      int progressViewEndOffset = (int) (getResources().getDisplayMetrics().density * 48);
      refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
      refreshLayout.setColorSchemeColors(theme.primary);
      refreshLayout.setProgressViewOffset(false, 0, progressViewEndOffset);
    }
    setElevation(R.dimen.elevation_level2);
  }

  public void showLoading() {
    // The checks keep show and hide idempotent; loadingDialog is created in onCreate, so it is
    // null only before that.
    if (loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  public void hideLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enterAnimation = AnimationUtils.loadAnimation(this, R.anim.view_enter);
    // Cubic Bezier control points that ease the enter animation.
    enterAnimation.setInterpolator(PathInterpolatorCompat.create(0.48F, 0.4F, 0.52F, 0.96F));
    // One dialog per activity, reused by showLoading and hideLoading.
    loadingDialog = new ProgressDialog(activity).setMessage("加载中...");
    // Stays registered for the activity's whole life and is matched by the unregister in
    // onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The home arrow enabled in initViews closes the screen; the item still goes on to super.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause() {
    super.onPause();
    // The analytics session is tracked with onPause paired to onResume.
    MobclickAgent.onPause(this);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
