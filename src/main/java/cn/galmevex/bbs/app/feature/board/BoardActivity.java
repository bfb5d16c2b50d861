/*
 * Lists a board's threads in a paging list and opens a thread when one is tapped. loadPage asks
 * for one board page, and BoardCallback appends its threads and keeps its pagination. That stored
 * pagination then decides both the next page to request and when paging stops. Page 1, from
 * onCreate or from a pull to refresh, clears the list and ends the refresh spinner, while later
 * pages only append.
 */
package cn.galmevex.bbs.app.feature.board;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.main.timeline.TimelineAdapter;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Board;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

/**
 * A board's threads, the latest reply first, page by page; pull to refresh starts over at page 1.
 */
public class BoardActivity extends BaseActivity {
    private String boardName;
    private PagingListView listView;
    private TimelineAdapter adapter;

    /**
     * Null until the first answer arrives, and loadNextPage does nothing before then.
     */
    private Pagination pagination;

    public static void start(Context context, String boardName) {
        Intent intent = new Intent(context, BoardActivity.class);
        intent.putExtra("board", boardName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boardName = getIntent().getStringExtra("board");
        setContentView(R.layout.activity_board);
        initViews();
        showTitle(App.getInstance().getBoardConfig().getBoardDescription(boardName));

        refreshLayout.setOnRefreshListener(() -> loadPage(1));

        listView = (PagingListView) findViewById(R.id.list);
        adapter = new TimelineAdapter(this);
        listView.setAdapter(adapter);
        // Paging stays off until the first page has told how many there are.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(() -> loadNextPage());
        listView.setOnItemClickListener((av, v, pos, id) -> onItemClick(av, v, pos, id));

        loadPage(1);
    }

    private void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // Clicks past the last thread (the loading footer) are ignored.
        if (pos >= adapter.getCount()) return;
        Article article = (Article) adapter.getItem(pos);
        ArticleActivity.start(activity, boardName, article.id);
    }

    private void loadNextPage() {
        // Example: at pageCurrent 2 of pageAll 5, page 3 is requested; at 5 of 5, nothing is sent.
        if (pagination != null && pagination.pageCurrent < pagination.pageAll) {
            listView.setHasMoreItems(true);
            loadPage(pagination.pageCurrent + 1);
        }
    }

    private void loadPage(int page) {
        if (page == 1) {
            // Only page 1 shows the refresh spinner; BoardCallback turns it off on page 1 or on a
            // failure.
            refreshLayout.setRefreshing(true);
        }
        ApiClient.enqueue(ApiClient.sectionService().getBoard(boardName, page), new BoardCallback());
    }

    private class BoardCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            refreshLayout.setRefreshing(false);
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            Board board = result.parseFirst(Board.class);
            // Board info is filled in and BBCode is stripped before the threads reach the list, so
            // the list receives them already prepared.
            App.getInstance().getBoardConfig().fillArticleBoardInfo(board.articles);
            for (Article article : board.articles) {
                article.content = PostFormatter.stripBbCode(article.content);
            }
            pagination = board.pagination;
            if (pagination.pageCurrent == 1) {
                // A first page replaces whatever the list held, which is how a pull to refresh
                // starts over.
                adapter.removeAllItems();
                refreshLayout.setRefreshing(false);
            }
            listView.onFinishLoading(true, board.articles);
            // Once the last page has arrived, scrolling asks for no more.
            if (pagination.pageCurrent == pagination.pageAll) {
                // With pageAll 1, paging is turned off right after page 1 arrives.
                listView.setHasMoreItems(false);
            }
        }
    }
}
