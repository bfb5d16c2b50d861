/*
 * Shows a timeline of articles as a pull-to-refresh list that pages on scroll, backed by a cached
 * first page. onAttach keeps the MainActivity, and onCreateView wires up the list and posts
 * loadCachedTimeline, which shows the cached first page or fetches page 1. loadTimeline enqueues
 * an API request. Its TimelineCallback replaces the list for page 1, appends later pages, caches
 * page 1 and records the update time. Reaching the end of the list asks loadNextPage for the
 * following page. The idle scroll position is kept for getCurrentDateLabel, and onResume or a
 * RefreshEvent reload page 1 once the last update is stale.
 */
package cn.galmevex.bbs.app.feature.main.timeline;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseFragment;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.notify.util.TimelineScrollEvent;
import cn.galmevex.bbs.app.notify.util.RefreshEvent;
import cn.galmevex.bbs.app.cache.TimelineDao;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Timeline;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

import org.greenrobot.eventbus.Subscribe;

public class TimelineFragment extends BaseFragment {

    private MainActivity activity;

    private TimelineAdapter adapter;
    private PagingListView listView;
    private View loadingView;

    /**
     * Paging state of the last loaded page. It is null until a cached or fetched timeline arrives,
     * so loadNextPage does nothing before then.
     */
    private Pagination pagination;
    /**
     * First visible row, recorded when scrolling stops. It is used only for the date label.
     */
    private int scrollPosition = 0;

    private void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Clicks on positions past the adapter's items are ignored, so the cast below only ever
        // receives an Article.
        if (position >= adapter.getCount()) return;
        Article article = (Article) adapter.getItem(position);
        ArticleActivity.start(activity, article.boardName, article.id);
    }

    private void postLoadTimeline() {
        // Posting to the Handler delays the cache read until after onCreateView returns, on the
        // looper of the thread that created the Handler.
        new Handler().post(() -> loadCachedTimeline());
    }

    private void loadCachedTimeline() {
        Timeline timeline = TimelineDao.loadTimeline();
        if (timeline == null || timeline.articles.size() == 0) {
            loadTimeline(1);
        } else {
            pagination = timeline.pagination;
            listView.onFinishLoading(true, timeline.articles);
        }
        // The cache only holds the first page, so paging stays off here.
        listView.setHasMoreItems(false);
        loadingView.setVisibility(View.GONE);
    }

    private void loadNextPage() {
        // Fetches only while pages remain, e.g. on page 2 of 5 it requests page 3. The callback
        // switches paging off again once the last page arrives.
        if (pagination != null && pagination.pageCurrent < pagination.pageAll) {
            listView.setHasMoreItems(true);
            loadTimeline(pagination.pageCurrent + 1);
        }
    }

    private void refresh() {
        loadTimeline(1);
    }

    // Builds the fragment's view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_timeline_fragment, container, false);
        setupViews(view);
        
        refreshLayout.setOnRefreshListener(() -> refresh());

        listView = view.findViewById(R.id.list);

        adapter = new TimelineAdapter(activity);
        listView.setAdapter(adapter);
        // Paging starts disabled. Only loadNextPage turns it on, once pagination shows that more
        // pages exist.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(() -> loadNextPage());
        listView.setOnItemClickListener((adapterView, itemView, position, id) ->
                onItemClick(adapterView, itemView, position, id));

        // Listen to scroll events so we can get current visible position
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Only the idle state updates the position and notifies EventBus subscribers,
                    // so the date label is recomputed once per scroll instead of on every frame.
                    scrollPosition = view.getFirstVisiblePosition();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TimelineScrollEvent());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadingView = view.findViewById(R.id.loading);
        postLoadTimeline();

        return view;
    }

    // Keeps the hosting activity.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MainActivity. Any other host throws
        // ClassCastException here.
        activity = (MainActivity) context;
    }

    /**
     * Return current timeline date being viewed.
     */
    public String getCurrentDateLabel() {
        // Delegates to the adapter, which falls back to the tab title when the stored position is
        // out of range, e.g. before any article has loaded.
        return adapter.getDateLabel(scrollPosition);
    }

    public void scrollToTop() {
        if (!adapter.isListEmpty()) {
            listView.smoothScrollToPosition(0);
        }
    }

    public void loadTimeline(int pageNum) {
        // Only a first-page load shows the refresh spinner.
        if (pageNum == 1) {
            refreshLayout.setRefreshing(true);
        }
        ApiClient.enqueue(ApiClient.timelineApi().getTimeline(pageNum),
                new TimelineCallback());
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Runs the same staleness check as onResume(), so a bus event alone does not force a reload.
        onResume();
    }

    // Reloads the first page when the last update is too old.
    @Override
    public void onResume() {
        super.onResume();
        // The timeline key uses a threshold of 1800. TopTen uses 3600 for its own key.
        if (UpdateTimestamps.isStale("last_update_timeline_time", 1800)) {
            loadTimeline(1);
        }
    }

    private class TimelineCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(BYRResult result) {
            // The list returned by fillArticleBoardInfo replaces the articles. BBCode is then
            // stripped so the adapter shows plain content.
            Timeline timeline = result.parseFirst(Timeline.class);
            timeline.articles = App.getInstance().getBoardConfig().fillArticleBoardInfo(timeline.articles);
            for (Article article : timeline.articles) {
                article.content = PostFormatter.stripBbCode(article.content);
            }
            if (timeline.pagination.pageCurrent == 1) {
                // Only page 1 is cached, as shown, which is all loadCachedTimeline reads back.
                TimelineDao.saveTimelineAsync(timeline);
            }
            pagination = timeline.pagination;
            // Only a first-page response calls removeAllItems() and stops the spinner; later pages skip this.
            if (pagination.pageCurrent == 1) {
                adapter.removeAllItems();
                refreshLayout.setRefreshing(false);
            }
            // For page 1 this fills the list that was just emptied. For later pages it appends,
            // e.g. page 3 adds its articles after those of pages 1 and 2.
            listView.onFinishLoading(true, timeline.articles);
            // Paging stops once the current page equals the total, e.g. page 5 of 5.
            if (pagination.pageCurrent == pagination.pageAll) {
                listView.setHasMoreItems(false);
            }
            UpdateTimestamps.markUpdated("last_update_timeline_time");
        }

        @Override
        public void onFailure(ApiException e) {
            // On failure the spinner stops, and the list, the pagination and the update time are
            // left as they were.
            refreshLayout.setRefreshing(false);
            showError(e);
        }
    }

}
