/*
 * Base for fragments that need a themed pull-to-refresh layout and snackbar error reporting. It is
 * registered with EventBus only between onStart and onStop, so events posted while it is stopped
 * do not reach it. setupViews takes the theme from the hosting BaseActivity, so the view's context
 * must be a BaseActivity whose initViews has already run.
 */
package cn.galmevex.bbs.app.base;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ui.color.ThemeAttrs;
import cn.galmevex.bbs.common.event.base.BaseFragmentEvent;
import cn.galmevex.bbs.net.response.ApiException;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

  protected ThemeAttrs theme;
  protected SwipeRefreshLayout refreshLayout;
  protected View snackView;

  /**
   * Strings are resolved through the application object rather than the fragment's context.
   */
  private App app = App.getInstance();

  @Subscribe public void onBaseEvent(BaseFragmentEvent event) {
  }

  @Override public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  private void openNetworkSettings(View view) {
    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    startActivity(intent);
  }

  /**
   * The error must be non-null, since it is dereferenced first. Network errors get a settings
   * action inline instead of going through the activity.
   */
  public void showError(ApiException error) {
    Snackbar snackbar;
    if (error.isNetworkError()) {
      snackbar = Snackbar.make(snackView, app.getString(R.string.network_error), Snackbar.LENGTH_LONG);
      snackbar.setAction("检查设置", view -> openNetworkSettings(view));
    } else {
      snackbar = Snackbar.make(snackView, error.getMessage(), Snackbar.LENGTH_LONG);
    }
    snackbar.show();
  }

  protected void setupViews(View view) {
    // Casting to BaseActivity fails if the view's context is any other kind of context.
    BaseActivity activity = (BaseActivity) view.getContext();
    initViews(view, activity.theme);
  }

  protected void initViews(View view, ThemeAttrs theme) {
    this.theme = theme;
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
    if (refreshLayout != null) {
      // 48 dp in pixels as the spinner's end offset; a density of 2.0 gives 96 px.
      int progressViewEndOffset = (int) (getResources().getDisplayMetrics().density * 48);
      refreshLayout.setColorSchemeColors(this.theme.primary);
      refreshLayout.setProgressViewOffset(false, 0, progressViewEndOffset);
    }
    snackView = view.findViewById(R.id.snack_view);
  }
}
