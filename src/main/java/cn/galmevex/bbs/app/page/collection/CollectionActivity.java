/*
 * Lists the user's collected articles. onCreate fills the list from the local CollectionDao cache,
 * if it holds any. It then hands the click, long-click, paging and pull-to-refresh handling to
 * listener classes that receive this activity. onResume asks the server for page 1 once the saved
 * "last_update_collection_time" is older than 300, as Prefs judges it. After that it shows or
 * hides the empty view from the adapter's item count.
 */
package cn.galmevex.bbs.app.page.collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.SDK.model.CollectionArticle;
import cn.galmevex.bbs.app.Utils.SDK.model.Pagination;
import cn.galmevex.bbs.app.Utils.UI.Views.DialogUtils;
import cn.galmevex.bbs.app.Utils.pref.Prefs;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.data.db.dao.CollectionDao;
import cn.galmevex.bbs.app.net.ApiClient;

import com.paging.listview.PagingListView;

import java.util.List;

public class CollectionActivity extends BaseActivity {

    PagingListView listView;
    private View emptyView;
    CollectionAdapter adapter;
    Pagination pagination;
    AlertDialog loadingDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CollectionActivity.class));
    }

    /**
     * The empty view is visible only while the adapter holds zero items. emptyView must already be
     * bound when this runs.
     */
    public void updateEmptyView() {
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);

        setupToolbar();
        setToolbarTitle("收录文章");

        // refreshLayout is inherited from the base activity.
        refreshLayout.setOnRefreshListener(new CollectionRefreshListener(this));

        listView = (PagingListView) findViewById(R.id.collection_list);
        adapter = new CollectionAdapter(this);
        listView.setAdapter(adapter);

        // Show locally cached collections first
        List<CollectionArticle> articles = CollectionDao.getAll();
        // A null or empty cache leaves the list untouched; the server load in onResume may fill it
        // later.
        if (articles != null && articles.size() != 0) {
            listView.onFinishLoading(true, articles);
        }

        // Paging is switched off here, after the cached load.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(new CollectionPagingListener(this));

        listView.setOnItemClickListener(new CollectionItemClickListener(this));

        listView.setOnItemLongClickListener(new CollectionItemLongClickListener(this));

        // Bound at the end of onCreate; onResume runs after onCreate, so updateEmptyView finds it
        // set.
        emptyView = findViewById(R.id.empty_view);
        loadingDialog = DialogUtils.createLoadingDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload from the server only when the last update is older than the given interval
        if (Prefs.isOutdated("last_update_collection_time", 300)) {
            refreshLayout.setRefreshing(true);
            // Only the first page is requested.
            ApiClient.collection().getCollections(1, new CollectionLoadCallback(this));
        }
        // Runs right after the request is sent, so it reflects the list as it stands before the
        // reply.
        updateEmptyView();
    }
}
