/*
 * Shows one page of a forum thread and sends replies, likes, dislikes and collection changes for
 * it. onCreate builds the helper controllers and the list. Then loadPage records the page in
 * PaginationController and asks the API for it, and LoadCallback fills the adapter and restores
 * the scroll. The adapter and the controllers share the loaded rows by position, so a menu action
 * looks its row up again when it is clicked. Every request answers on the main thread through a
 * private ApiClient.ApiCallback, which updates the views, the dialogs and the controllers' state.
 */
package cn.galmevex.bbs.app.feature.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.feature.article.a.ArticleInfo;
import cn.galmevex.bbs.app.feature.article.a.PaginationController;
import cn.galmevex.bbs.app.feature.article.a.ReplyBox;
import cn.galmevex.bbs.app.feature.article.a.ShareController;
import cn.galmevex.bbs.app.ui.SpeedyLinearLayoutManager;
import cn.galmevex.bbs.app.ui.dialog.ActionSheetDialog;
import cn.galmevex.bbs.app.ui.dialog.ActionSheetDialog.ActionItem;
import cn.galmevex.bbs.app.ui.emoji.FastReplyView;
import cn.galmevex.bbs.app.ui.richtext.RichTextParser;
import cn.galmevex.bbs.app.util.WhisperMode;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Threads;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.util.Arrays;

/**
 * A thread, one page of ten floors at a time, with the reply bar under it. It opens at page 1, or
 * at the page and row of a floor.
 */
public class ArticleActivity extends BaseActivity implements ArticleActions {
    /**
     * Holds the board, thread id, whisper flag, reply title and collected flag of this thread;
     * every request below takes its board and id from here.
     */
    private ArticleInfo articleInfo;
    private PaginationController pageState;
    private ReplyBox replyBox;
    private ShareController shareController;
    private ArticleAdapter adapter;
    private RecyclerView list;
    private FastReplyView replyView;

    public static void start(Context context, String board, long id) {
        startAtPosition(context, board, id, -1);
    }

    /**
     * position is the floor to show; -1 opens the thread at its top.
     */
    public static void startAtPosition(Context context, String board, long groupId, int position) {
        // The extra names here must match the ones onCreate reads back.
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("board", board);
        intent.putExtra("id", groupId);
        intent.putExtra("floor", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String board = getIntent().getStringExtra("board");
        // A missing id reads as 0, and a missing floor reads as -1, the top of the thread.
        long id = getIntent().getLongExtra("id", 0);
        int floor = getIntent().getIntExtra("floor", -1);

        setContentView(R.layout.activity_article);
        // The controllers read the theme and the views, so they come after initViews.
        initViews();
        articleInfo = new ArticleInfo(this, board, id);
        // The requested floor goes to the page controller, and the first loadPage below starts
        // from whatever page the controller reports.
        pageState = new PaginationController(this, floor);
        replyBox = new ReplyBox(this);
        shareController = new ShareController(this);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new SpeedyLinearLayoutManager(this));
        adapter = new ArticleAdapter(this);
        list.setAdapter(adapter);
        replyBox.bindClick(list);

        replyView = (FastReplyView) findViewById(R.id.fast_reply);
        replyView.setContentView(refreshLayout);
        replyView.setPrimaryColor(theme.primary);
        // The text handed to the listener is ignored; sendReply reads the content from the reply
        // box instead.
        replyView.setOnSendListener(content -> sendReply());

        // Pull to refresh reloads the current page, not page 1.
        refreshLayout.setOnRefreshListener(() -> loadPage(pageState.getPage()));
        if (articleInfo.isWhisper()) {
            WhisperMode.getInstance().showWhisperTip(this);
        }
        loadPage(pageState.getPage());
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open emoji panel.
        if (!replyView.isKeyboardShowing()) {
            super.onBackPressed();
        }
    }

    public void loadPage(int page) {
        // The page is stored before the request, so a later pull to refresh, even after a failed
        // load, asks for this same page again.
        pageState.setPage(page);
        setRefreshing(true);
        ApiClient.enqueue(ApiClient.articleService().getThreads(articleInfo.getBoard(), articleInfo.getId(), page),
                new LoadCallback());
    }

    public PaginationController getPageState() {
        return pageState;
    }

    public ArticleInfo getArticleState() {
        return articleInfo;
    }

    @Override
    public void showMenu(int position) {
        // The row is read here only to label the vote items, which offer to take back a like or a
        // dislike the post already has.
        Article article = adapter.getArticle(position);
        new ActionSheetDialog(this)
                .addActions(Arrays.asList(new ActionItem(0, "回复", -1),
                        new ActionItem(1, article.isLiked ? "取消赞" : "赞", -1),
                        new ActionItem(2, article.isDisliked ? "取消踩" : "踩", -1)))
                .setOnItemClickListener((view, action) -> onMenuItemClick(position, action))
                .show();
    }

    private void onMenuItemClick(int position, ActionItem action) {
        // The row is looked up again by position at click time, so the action applies to whatever
        // post stands there now.
        Article article = adapter.getArticle(position);
        // Item 0 turns the reply bar into a reply to this row, with the author's id as the hint;
        // items 1 and 2 send a vote, and RateCallback puts the returned post back into the list.
        if (action.itemId == 0) {
            // The draft of the previous target is kept before the quote moves to this row.
            replyBox.restoreDraft(adapter, position);
            replyBox.setQuote(adapter, position);
            replyBox.setHint("回复 " + article.user.id);
        } else if (action.itemId == 1) {
            ApiClient.enqueue(ApiClient.articleService().like(articleInfo.getBoard(), article.id), new RateCallback());
        } else {
            ApiClient.enqueue(ApiClient.articleService().dislike(articleInfo.getBoard(), article.id), new RateCallback());
        }
    }

    /**
     * Replies to the quoted post, or else to the thread, anonymously when whisper mode is on in
     * the anonymous board.
     */
    private void sendReply() {
        Article quoted = replyBox.getQuoted();
        // With no quoted post, the reply goes to the thread itself, under the id the screen was
        // opened with.
        long replyId = quoted != null ? quoted.id : articleInfo.getId();
        // Both must hold, so outside the anonymous board the whisper switch has no effect.
        boolean anonymous = articleInfo.isWhisper() && WhisperMode.getInstance().isWhisper();
        // The loading dialog stays up until ReplyCallback dismisses it, on success or on failure.
        loadingDialog.show();
        ApiClient.enqueue(ApiClient.articleService().reply(articleInfo.getBoard(), replyId,
                articleInfo.getReplyTitle(), replyBox.getContent(), anonymous), new ReplyCallback());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the collect icon and the whisper title
        // follow the current state.
        articleInfo.updateCollectIcon(menu);
        if (articleInfo.isWhisper()) {
            WhisperMode.getInstance().updateMenuTitle(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ic_collect) {
            // The request depends on the current flag: a collected thread is removed and any other
            // is added. CollectCallback flips the flag only on success, so a failed request leaves
            // it as it was.
            loadingDialog.show();
            ApiClient.CollectionService service = ApiClient.getCollectionService();
            ApiClient.enqueue(articleInfo.isCollected()
                    ? service.deleteCollection(articleInfo.getBoard(), articleInfo.getId())
                    : service.addCollection(articleInfo.getBoard(), articleInfo.getId()), new CollectCallback());
        } else if (id == R.id.action_share) {
            shareController.share();
        } else if (id == R.id.action_page) {
            pageState.showDialog();
        } else if (id == R.id.switch_whisper) {
            // The menu is invalidated once the switch reports back, so onPrepareOptionsMenu
            // retitles the whisper item.
            WhisperMode.getInstance().toggleWhisper(isWhisper -> invalidateOptionsMenu());
        }
        // Items not matched here are left to the superclass, and its answer is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    private class LoadCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            setRefreshing(false);
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Both lists are rich-text parsed here because ArticleAdapter.setThreads expects
            // parsed articles.
            Threads threads = result.parseFirst(Threads.class);
            for (Article article : threads.articles) {
                RichTextParser.parseArticle(article);
            }
            for (Article article : threads.likedArticles) {
                RichTextParser.parseArticle(article);
            }
            // The answer itself is the subject, on every page.
            articleInfo.setArticle(threads);
            articleInfo.setCollected(threads.isCollect);
            pageState.setPagination(threads.pagination);
            adapter.setThreads(threads);
            // The liked posts stand between the subject and floor 1.
            pageState.restoreScroll(list, adapter.getLikedCount());
            setRefreshing(false);
            // The thread is added to the reading history on every successful load, whatever page
            // it was.
            ThreadsHistoryDao.addThreadHistoryAsync(threads);
        }
    }

    private class ReplyCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            loadingDialog.dismiss();
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            loadingDialog.dismiss();
            // With ten floors to a page counted from 0, position 23 gives 23 / 10 + 1 = page 3,
            // and position 9 gives page 1.
            Article reply = result.parseFirst(Article.class);
            // The reply box is cleared only on success; on failure the typed content stays for
            // another try.
            replyBox.reset();
            replyBox.hideKeyboard();
            showMessage("回复成功");
            // Opens the page the reply landed on.
            loadPage(reply.position / 10 + 1);
        }
    }

    private class RateCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // The returned post goes through the rich-text parser like a loaded page, then
            // replaces every row that has its id.
            Article article = result.parseFirst(Article.class);
            RichTextParser.parseArticle(article);
            adapter.updateArticle(article);
        }
    }

    private class CollectCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            loadingDialog.dismiss();
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            loadingDialog.dismiss();
            // The local flag is flipped rather than read back, because the answer body is not
            // used.
            articleInfo.setCollected(!articleInfo.isCollected());
            showMessage(articleInfo.isCollected() ? "收藏成功" : "已取消收藏");
        }
    }
}
