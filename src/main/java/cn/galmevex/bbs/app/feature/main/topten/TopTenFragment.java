/*
 * Shows the top-ten widget in a pull-to-refresh list, reading a cached copy first and fetching
 * from the API when none is cached. onAttach keeps the MainActivity. onCreateView starts the
 * adapter with no widget, so it has zero rows, and posts loadCachedTopTen. loadTopTen shows the
 * spinner and enqueues a request. Its TopTenCallback cleans the articles, caches the widget, hands
 * it to the adapter and records the update time. Pull-to-refresh and every RefreshEvent fetch
 * without conditions, while onResume fetches only when the last update is stale.
 */
package cn.galmevex.bbs.app.feature.main.topten;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseFragment;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.notify.util.RefreshEvent;
import cn.galmevex.bbs.app.cache.WidgetDao;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.widget.WidgetActivity;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Widget;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import org.greenrobot.eventbus.Subscribe;

public class TopTenFragment extends BaseFragment {

    private MainActivity activity;
    private TopTenAdapter adapter;
    private ListView listView;
    private View loadingView;

    private void onItemClick(AdapterView adapterView, View view, int location, long id) {
        // Rows are told apart by view type: type 0 opens the article, and type 1, the more row
        // after the list, opens WidgetActivity.
        if (adapter.getItemViewType(location) == 0) {
            Article article = (Article) adapter.getItem(location);
            ArticleActivity.start(activity, article.boardName, article.id);
        } else if (adapter.getItemViewType(location) == 1) {
            WidgetActivity.start(activity);
        }
    }

    private void postLoadTopTen() {
        // Posting to the Handler means the cache is read after onCreateView returns.
        new Handler().post(() -> loadCachedTopTen());
    }

    private void loadTopTen() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.getWidgetApi().getTopTenWidget(), new TopTenCallback());
    }

    private void loadCachedTopTen() {
        Widget widget = WidgetDao.loadWidget();
        // A cached widget is shown without any network request; a fetch happens only when nothing
        // is cached. The loading view is hidden in both cases.
        if (widget != null) {
            adapter.setWidget(widget);
        } else {
            loadTopTen();
        }
        loadingView.setVisibility(View.GONE);
    }

    // Builds the fragment's view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_topten_fragment, container, false);
        setupViews(view);
        
        refreshLayout.setOnRefreshListener(() -> loadTopTen());

        // Created with no widget, so getCount is 0 until the cache or a response calls setWidget.
        adapter = new TopTenAdapter(activity, null);
        listView = view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, v, position, id) ->
                onItemClick(adapterView, v, position, id));

        loadingView = view.findViewById(R.id.loading);
        postLoadTopTen();

        return view;
    }

    // Keeps the hosting activity.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a MainActivity host. Any other host makes the cast throw.
        activity = (MainActivity) context;
    }

    public void scrollToTop() {
        if (!adapter.isListEmpty()) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Unlike onResume, a bus event always fetches, with no staleness check.
        loadTopTen();
    }

    // Reloads when the last update is too old.
    @Override
    public void onResume() {
        super.onResume();
        // The top-ten key uses a threshold of 3600, twice the timeline's 1800.
        if (UpdateTimestamps.isStale("last_update_topten_time", 3600)) {
            loadTopTen();
        }
    }

    private class TopTenCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(BYRResult result) {
            Widget widget = result.parseFirst(Widget.class);
            // A null parse only stops the spinner; the list, cache and timestamp stay.
            if (widget == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            App.getInstance().getBoardConfig().fillArticleBoardInfo(widget.articles);
            // BBCode is stripped from each article's content before the widget is cached and
            // shown.
            for (Article article : widget.articles) {
                article.content = PostFormatter.stripBbCode(article.content);
            }
            // Cached as shown, since loadCachedTopTen shows the cache as it is.
            WidgetDao.saveWidgetAsync(widget);
            adapter.setWidget(widget);
            UpdateTimestamps.markUpdated("last_update_topten_time");
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiException e) {
            // Failure stops the spinner and leaves the current rows and the cache as they were.
            refreshLayout.setRefreshing(false);
            showError(e);
        }
    }

}
