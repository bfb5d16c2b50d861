/*
 * Shows the user's favorite boards and a banner carousel in a grid, filling it from the local
 * cache first and from the network when the cache is empty, on pull-to-refresh, or on resume when
 * the stored update time is stale. Favorite and banner requests go through ApiClient with
 * callbacks that hand results to FavoriteAdapter; a parsed favorites answer is also saved to the
 * cache and stamps the update time. The carousel auto-scrolls only between onResume and onPause.
 */
package cn.galmevex.bbs.app.feature.main.tabs.favorite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseFragment;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.FavoriteDao;
import cn.galmevex.bbs.app.notify.util.RefreshEvent;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Adv;
import cn.galmevex.bbs.net.model.Board;
import cn.galmevex.bbs.net.model.Favorite;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FavoriteFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    /**
     * Set in onAttach; onCreateView uses it as the context for the layout manager and adapter.
     */
    private MainActivity activity;
    private View loadingView;

    private void loadFavoritesLater() {
        // Posting defers the cache read until after onCreateView has returned; the adapter and
        // loadingView must already exist when it runs.
        new Handler().post(this::loadCachedFavorites);
    }

    private void fetchFavorites() {
        // Both the favorites and banner requests go out on every refresh; only the favorites
        // callback stops the spinner.
        refreshLayout.setRefreshing(true);

        ApiClient.enqueue(
                ApiClient.getFavoriteService().getFavorite(0),
                new FavoriteCallback()
        );

        ApiClient.enqueue(
                ApiClient.advApi().getAdv(),
                new AdvCallback()
        );
    }

    private void loadCachedFavorites() {
        // Reads the cached entry for id 0, the same argument fetchFavorites passes to the service.
        Favorite favorite = FavoriteDao.getFavorite(0);

        if (favorite != null) {
            adapter.setBoards(favorite.boards);
        } else {
            fetchFavorites();
        }

        // Hidden once the cache is checked, even when a network fetch was just started; the
        // refresh spinner then shows progress.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs onAttach(Context) to have set activity first, since the layout manager and adapter use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main_favorite_fragment, container, false);
        setupViews(rootView);

        refreshLayout.setOnRefreshListener(this::fetchFavorites);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        adapter = new FavoriteAdapter(activity);
        // The lookup reads the adapter's banner state so the banner row spans both columns.
        layoutManager.setSpanSizeLookup(new FavoriteSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.requestDisallowInterceptTouchEvent(true);
        recyclerView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.loading);

        // Banners are requested here whether favorites then come from the cache or the network.
        ApiClient.enqueue(
                ApiClient.advApi().getAdv(),
                new AdvCallback()
        );
        loadFavoritesLater();

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Attaching to any activity other than MainActivity throws ClassCastException.
        this.activity = (MainActivity) activity;
    }

    public void scrollToTop() {
        // Skips scrolling when there are no boards.
        if (!adapter.isBoardsEmpty()) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Reuses the resume path, so a refresh event fetches only when the timestamp is stale and
        // also restarts the banner scroll.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isStale and markUpdated share the key last_update_favorite_time, so a successful fetch
        // holds back the next automatic one until the threshold passes.
        if (UpdateTimestamps.isStale("last_update_favorite_time", 3600)) {
            fetchFavorites();
        }
        adapter.startBannerAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopBannerAutoScroll();
    }

    private class FavoriteCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            // The spinner stops before the error is shown, and the grid keeps its current boards.
            refreshLayout.setRefreshing(false);
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Boards pass through the board config before caching, so the cache holds the same
            // list that is shown.
            Favorite entity = result.parseFirst(Favorite.class);
            // An answer without favorites changes nothing but the spinner.
            if (entity == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            List<Board> boards = App.getInstance()
                    .getBoardConfig()
                    .fillBoardInfo(entity.boards);

            entity.boards = boards;
            FavoriteDao.saveFavoriteAsync(entity);
            adapter.setBoards(boards);
            // Stamped only after a parsed answer; failures and empty answers leave the old time,
            // so the next resume tries again.
            UpdateTimestamps.markUpdated("last_update_favorite_time");
            refreshLayout.setRefreshing(false);
        }
    }

    private class AdvCallback extends ApiClient.ApiSimpleCallback {
        @Override
        public void onSuccess(BYRResult result) {
            Adv entity = result.parseFirst(Adv.class);
            // A missing answer leaves the current banners unchanged.
            if (entity == null) {
                return;
            }

            adapter.setBanners(entity.banners);
        }
    }
}
