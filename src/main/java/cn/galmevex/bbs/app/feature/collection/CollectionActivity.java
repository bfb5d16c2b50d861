/*
 * Shows the user's collected articles in a paged list. onCreate fills the list from
 * CollectionDao's cache at once, and onResume reloads page 1 from the collection service when the
 * stored timestamp is stale. LoadCallback replaces the list when page 1 arrives, appends later
 * pages and keeps the pagination that loadNextPage reads to ask for the next page. A tap opens the
 * article, or offers removal when the entry's postTime is 0, and a long press offers removal.
 * DeleteCallback reloads page 1 after a successful delete, and also after a failure with code 319.
 */
package cn.galmevex.bbs.app.feature.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.CollectionDao;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Collection;
import cn.galmevex.bbs.net.model.CollectionArticle;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

import java.util.List;

public class CollectionActivity extends BaseActivity {
    private PagingListView listView;
    private CollectionAdapter adapter;
    private View emptyView;

    /**
     * Paging state from the last successful load. It is null until the first answer arrives, and
     * loadNextPage sends nothing while it is null.
     */
    private Pagination pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initViews();
        showTitle("收录文章");

        refreshLayout.setOnRefreshListener(() -> refresh());

        listView = (PagingListView) findViewById(R.id.list);
        adapter = new CollectionAdapter(this);
        listView.setAdapter(adapter);

        // Get from cache
        List<CollectionArticle> cachedArticles = CollectionDao.getCollections();

        // Cached rows appear before the network answer, so the list is not blank meanwhile. A null
        // or empty cache leaves the adapter empty.
        if (cachedArticles != null && cachedArticles.size() != 0) {
            listView.onFinishLoading(true, cachedArticles);
        }

        // The paging row stays off until an answer sets pagination, and loadNextPage turns it back
        // on only when more pages exist.
        listView.setHasMoreItems(false);

        listView.setPagingableListener(() -> loadNextPage());

        listView.setOnItemClickListener((av, v, pos, id) -> onItemClick(av, v, pos, id));
        listView.setOnItemLongClickListener((av, v, pos, id) -> onItemLongClick(av, v, pos, id));
        emptyView = findViewById(R.id.empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded only when isStale reports the timestamp under this key stale against
        // 300. LoadCallback marks the same key, so both strings must match.
        if (UpdateTimestamps.isStale("last_update_collection_time", 300)) {
            loadFirstPage();
        }
        updateEmptyView();
    }


    private void onItemClick(AdapterView<?> av, View v, int pos, long id) {

        // Taps on the paging footer row fall past the adapter's items and are ignored.
        if (pos >= adapter.getCount()) return;
        // isInvalid holds for rows whose postTime is 0. Such a row is not opened; the dialog
        // offers to delete it instead.
        if (adapter.isInvalid(pos)) {
            new MessageDialog(activity)
                    .setMessage("该文章不存在，要把它从收录中删除吗？")
                    .setNegativeText("取消")
                    .setPositiveButton("删除", view -> deleteInvalidArticle(pos, view))
                    .show();
        } else {
            CollectionArticle article = (CollectionArticle) adapter.getItem(pos);
            ArticleActivity.start(activity, article.boardName, article.groupId);
        }
    }

    private boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
        // Long presses past the adapter's items, on the loading row, are not taken.
        if (pos >= adapter.getCount()) return false;
        new MessageDialog(activity)
                .setMessage("是否删除此收录文章？")
                .setNegativeText("取消")
                .setPositiveButton("删除", view -> deleteArticle(pos, view))
                .show();
        return true;
    }

    /**
     * Sends the same page-1 request as loadFirstPage and is bound to pull-to-refresh.
     */
    private void refresh() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.getCollectionService().getCollections(1), new LoadCallback());
    }

    public void loadFirstPage() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.getCollectionService().getCollections(1), new LoadCallback());
    }

    private void loadNextPage() {
        // For example, pageCurrent 2 of pageAll 5 asks for page 3. At 5 of 5, or before any load,
        // nothing is sent.
        if (pagination != null && pagination.pageCurrent < pagination.pageAll) {
            listView.setHasMoreItems(true);
            int page = pagination.pageCurrent + 1;
            ApiClient.enqueue(ApiClient.getCollectionService().getCollections(page), new LoadCallback());
        }
    }

    public void updateEmptyView() {
        emptyView.setVisibility((adapter.getCount() == 0)
                ? View.VISIBLE : View.GONE);
    }

    private void deleteArticle(int pos, View v) {
        loadingDialog.show();
        CollectionArticle article = (CollectionArticle) adapter.getItem(pos);
        ApiClient.enqueue(ApiClient.getCollectionService().deleteCollection(article.boardName, article.groupId),
                new DeleteCallback());
    }

    private void deleteInvalidArticle(int pos, View v) {
        loadingDialog.show();
        CollectionArticle article = (CollectionArticle) adapter.getItem(pos);
        ApiClient.enqueue(ApiClient.getCollectionService().deleteCollection(article.boardName, article.groupId),
                new DeleteCallback());
    }

    private class LoadCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            refreshLayout.setRefreshing(false);
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            Collection collection = result.parseFirst(Collection.class);

            // Only page 1 is written to the cache, so onCreate later shows the first page as the
            // server last returned it.
            if (collection.pagination.pageCurrent == 1) {
                CollectionDao.saveCollectionsAsync(collection.articles);
            }

            // Marks the key that onResume checks, so a resume inside the 300 window skips the
            // reload.
            UpdateTimestamps.markUpdated("last_update_collection_time");

            pagination = collection.pagination;

            // The enter animation runs only when the list held nothing before this answer.
            if (adapter.getCount() == 0) {
                listView.startAnimation(enterAnimation);
            }
            if (pagination.pageCurrent == 1) {
                // first page: start the list over
                adapter.removeAllItems();
                // The spinner is stopped only for page 1, since loadNextPage never starts it.
                refreshLayout.setRefreshing(false);
            }
            listView.onFinishLoading(true, collection.articles);

            // For example, page 5 of 5 turns paging off, so no further next-page request follows.
            if (pagination.pageCurrent == pagination.pageAll) {
                listView.setHasMoreItems(false);
            }

            adapter.notifyDataSetChanged();

            updateEmptyView();
        }
    }

    private class DeleteCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            loadingDialog.dismiss();
            showError(e);
            // A failure with code 319 also re-reads page 1 from the server. Any other failure
            // leaves the list as it is.
            if (e.getCode() == 319) {
                loadFirstPage();
            }
        }

        @Override
        public void onSuccess(BYRResult result) {
            loadingDialog.dismiss();
            showMessage("删除成功！");
            // The list is rebuilt from page 1 rather than dropping the row locally, so positions
            // stay in step with the server's list.
            loadFirstPage();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }
}
