/*
 * Lists votes page by page for a chosen category and opens a vote when it is tapped. Every request
 * is answered through VoteListCallback, which stores the returned pagination. loadMore reads that
 * pagination to ask for the next page, while onCreate, refresh and selectCategory always ask for
 * page 1. A page-1 answer replaces the adapter's items and later pages append to them. The list
 * stops offering more items once the current page equals the last one.
 */
package cn.galmevex.bbs.app.feature.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Vote;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

public class VoteListActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, VoteListActivity.class));
    }

    private class VoteListCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(BYRResult result) {
            Vote data = result.parseFirst(Vote.class);
            // Kept for loadMore, which reads pageCurrent and pageAll from it to pick the next
            // page.
            pagination = data.pagination;

            refreshLayout.setRefreshing(false);
            // The enter animation runs only when the list was empty before this answer arrived.
            if(adapter.getCount() == 0) {
                listView.startAnimation(enterAnimation);
            }

            // Only page 1 calls removeAllItems() before the new votes are passed to onFinishLoading.
            if(pagination.pageCurrent == 1) {
                adapter.removeAllItems();
                refreshLayout.setRefreshing(false);
            }

            listView.onFinishLoading(true, data.votes);

            // E.g. pageCurrent 3 of pageAll 3 turns paging off; loadMore turns it back on only
            // while pages remain.
            if(pagination.pageCurrent == pagination.pageAll) {
                listView.setHasMoreItems(false);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(ApiException e) {
            // A failure also stops the spinner so the list is not left in the refreshing state.
            refreshLayout.setRefreshing(false);
            showError(e);
        }

    }

    private PagingListView listView;
    private VoteListAdapter adapter;
    private Pagination pagination;

    private String category = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);

        initViews();

        showTitle("全部投票");
        adapter = new VoteListAdapter(this);

        listView = (PagingListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setHasMoreItems(false);

        listView.setPagingableListener(() -> loadMore());
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        refreshLayout.setOnRefreshListener(() -> refresh());

        ApiClient.enqueue(
                ApiClient.voteService().getVoteList(category, 1),
                new VoteListCallback());
        // The spinner is cleared again by either callback path.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vote_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.cate_all:
                selectCategory("all");
                break;
            case R.id.cate_hot:
                selectCategory("hot");
                break;
            case R.id.cate_new:
                selectCategory("new");
                break;
            case R.id.cate_me:
                selectCategory("me");
                break;
            case R.id.cate_join:
                selectCategory("join");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onListItemClick(AdapterView parent, View view, int position, long id) {
        if(position >= adapter.getCount()) {
            // not a vote item
            return;
        }

        // Passes the vote itself, so VoteActivity can show it before its own reload finishes.
        Vote vote = adapter.getVote(position);
        VoteActivity.startWithVote(activity, vote);
    }

    /**
     * Stores the category so later refresh and loadMore calls keep using it, retitles the screen,
     * and reloads from page 1; a name matching no case keeps the old title.
     */
    private void selectCategory(String category) {
        this.category = category;
        switch(category) {
            case "all":
                showTitle("全部投票");
                break;
            case "new":
                showTitle("最新投票");
                break;
            case "hot":
                showTitle("热门投票");
                break;
            case "me":
                showTitle("我发起的");
                break;
            case "join":
                showTitle("我参与的");
        }

        ApiClient.enqueue(ApiClient.voteService().getVoteList(this.category, 1), new VoteListCallback());
    }

    private void refresh() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.voteService().getVoteList(category, 1), new VoteListCallback());
    }

    private void loadMore() {
        // Does nothing before the first answer arrives or once the last page is loaded; e.g. on
        // page 2 of 5 it requests page 3.
        if(pagination != null) {
            if(pagination.pageCurrent < pagination.pageAll) {
                listView.setHasMoreItems(true);

                ApiClient.enqueue(ApiClient.voteService().getVoteList(category, pagination.pageCurrent + 1),
                        new VoteListCallback());
            }
        }
    }


}
