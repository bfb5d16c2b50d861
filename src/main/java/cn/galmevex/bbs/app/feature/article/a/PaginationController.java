/*
 * Tracks which page of the thread is wanted, keeps the Pagination the server last reported, and
 * owns the page-picker dialog. page and pageOffset come from an optional starting floor. The
 * Pagination fills the adapter and drives the next, first and last checks, each of which gives
 * false or -1 until one is set. Picking a row in the dialog asks the activity to load that
 * one-based page and then closes the dialog.
 */
package cn.galmevex.bbs.app.feature.article.a;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.article.PaginationAdapter;
import cn.galmevex.bbs.app.ui.dialog.PaginationDialog;
import cn.galmevex.bbs.net.model.Pagination;

public class PaginationController {
    private int page = 1;
    private int pageOffset = 0;

    private PaginationAdapter adapter;
    private Pagination pagination;
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * A floor of -1 means no target; otherwise floors split into pages of ten, so floor 25 gives
     * page 3 and offset 5.
     */
    public PaginationController(ArticleActivity activity, int floor) {
        if (floor != -1) {
            this.page = floor / 10 + 1;
            this.pageOffset = floor % 10;
        }

        adapter = new PaginationAdapter(activity, activity.theme.textColor);

        dialog = new PaginationDialog(activity)
                .setDialogTitle("翻页")
                .setAdapter(adapter)
                .setOnItemClickListener((parent, view, position, id) -> {
                    // dialog is read when the click fires, and by then the constructor has already
                    // assigned it.
                    activity.loadPage(position + 1);
                    dialog.dismiss();
                });
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
        adapter.setPagination(pagination);
    }

    /**
     * The header count is added only to a real offset, so an offset of 0 still lands on position
     * 0, while offset 5 with 2 headers scrolls to 7. Resetting to 0 afterwards means only the
     * first call honours the starting floor; later calls scroll to the top.
     */
    public void restoreScroll(RecyclerView recyclerView, int headerExceptLoadMore) {
        if (pageOffset > 0) {
            pageOffset += headerExceptLoadMore;
        }

        recyclerView.getLayoutManager().scrollToPosition(pageOffset);
        pageOffset = 0;
    }

    public boolean isOnFirstPage() {
        return page == 1;
    }

    public boolean hasPagination() {
        return pagination != null;
    }

    public boolean hasNextPage() {
        return hasPagination() && pagination.pageCurrent < pagination.pageAll;
    }

    public int getCurrentPage() {
        return hasPagination() ? pagination.pageCurrent : -1;
    }

    public boolean isOnFirstPageItem() {
        return hasPagination() && pagination.pageCurrent == 1;
    }

    public boolean isOnLastPage() {
        return hasPagination() && pagination.pageCurrent == pagination.pageAll;
    }

    /**
     * True only when the loaded page is the page that was requested.
     */
    public boolean isCurrentPageSelected() {
        return hasPagination() && pagination.pageCurrent == page;
    }

    public void showDialog() {
        if (hasPagination()) {
            dialog.show();
        }
    }
}
