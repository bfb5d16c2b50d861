/*
 * Lists votes in a paging list under a swipe-to-refresh spinner, and the filter field chooses
 * which set is shown. onCreate fetches page 1 for the default filter. Each filter menu item
 * changes the filter and calls loadVotes, which retitles the toolbar and fetches page 1 again. The
 * spinner's refreshing state doubles as a busy flag, and onStop cancels the task kept in loadTask.
 */
package cn.galmevex.bbs.app.VotePage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.SDK.model.Pagination;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;

import com.paging.listview.PagingListView;

public class VoteListActivity extends BaseActivity {

    App app;
    VoteListAdapter adapter;
    PagingListView listView;
    VoteListLoadTask loadTask;
    /**
     * One of all, new, hot, me or join, as set from the menu.
     */
    String filter = "all";
    Pagination pagination;

    public static void start(Context context) {
        Intent intent = new Intent(context, VoteListActivity.class);
        context.startActivity(intent);
    }

    /**
     * While the spinner shows, the call does nothing, so the title stays as it was even though the
     * caller has already changed filter.
     */
    private void loadVotes() {
        if (swipeRefresh.isRefreshing()) {
            return;
        }

        switch (filter) {
            case "all":
                setToolbarTitle("全部投票");
                break;
            case "new":
                setToolbarTitle("最新投票");
                break;
            case "hot":
                setToolbarTitle("热门投票");
                break;
            case "me":
                setToolbarTitle("我发起的");
                break;
            case "join":
                setToolbarTitle("我参与的");
                break;
        }
        // The spinner is switched on here, and that is the state the guard above checks on the
        // next call.
        new VoteListLoadTask(this).execute(1);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);

        app = App.getInstance();

        initViews();

        setToolbarTitle("全部投票");
        adapter = new VoteListAdapter(this);
        listView = (PagingListView) findViewById(R.id.vote_list);
        listView.setAdapter(adapter);
        // Load-more starts off, so the paging listener is not asked for further pages at this
        // point.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(new VoteListLoadMoreListener(this));
        listView.setOnItemClickListener(new VoteListItemClickListener(this));

        swipeRefresh.setOnRefreshListener(new VoteListRefreshListener(this));

        loadTask = new VoteListLoadTask(this);
        loadTask.execute(1);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vote_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_item_all:
                filter = "all";
                loadVotes();
                break;
            case R.id.menu_item_new:
                filter = "new";
                loadVotes();
                break;
            case R.id.menu_item_hot:
                filter = "hot";
                loadVotes();
                break;
            case R.id.menu_item_me:
                filter = "me";
                loadVotes();
                break;
            case R.id.menu_item_join:
                filter = "join";
                loadVotes();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the task started in onCreate is held here; cancel(true) also allows its background
        // work to be interrupted.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
}
