/*
 * Drives the thread screen through the local server as a logged-in user. It covers opening a
 * thread from the top ten, opening at a floor, changing page, replying with a quote and an emoji,
 * liking, collecting, copying the link, and anonymous replies on one board. Helpers open a thread
 * through the same entry point a notification uses, scroll rows into view before reading them, and
 * pick entries from a row's menu dialog. Results the screen sends are read back from the server
 * through the API.
 */
package cn.galmevex.bbs.app.feature.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.main.topten.TopTenFragment;
import cn.galmevex.bbs.app.ui.emoji.EmbEmojiFragment;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Collection;
import cn.galmevex.bbs.net.model.Threads;

/**
 * The thread screen against the server stand-in. Thread 1 (Python) has a subject by alice and
 * floors 1-3 (bob, carol, dev_alpha); its floor 1 is liked, so page 1 shows it again in the liked
 * section: rows 0 subject, 1 liked floor 1, 2-4 floors 1-3.
 */
public class ArticleScreenTest extends ServerTestCase {

    /**
     * Opens a thread as a notification does, at a floor or (-1) at its top.
     */
    private static ArticleActivity open(String board, long id, int floor) {
        // A one-slot array lets the anonymous context pass the intent out of startActivity, since
        // inner classes can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // The wrapper captures the intent instead of starting anything, so the test builds the
        // activity itself from exactly that intent.
        ArticleActivity.startAtPosition(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, board, id, floor);
        ArticleActivity thread = Robolectric.buildActivity(ArticleActivity.class, started[0]).setup().get();
        // Returns only after the first rows arrive, so callers can read rows at once.
        waitFor(() -> list(thread).getAdapter().getItemCount() > 0);
        return thread;
    }

    private static RecyclerView list(ArticleActivity thread) {
        return thread.findViewById(R.id.list);
    }

    /**
     * The row at an adapter position, scrolled into view and laid out.
     */
    private static View row(ArticleActivity thread, int position) {
        RecyclerView list = list(thread);
        // RecyclerView binds only the rows near the visible window; scrolling, then idling, lays
        // the row out so that its holder exists.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Menu menu(ArticleActivity thread) {
        // Idling first lets a pending menu rebuild run, so the items reflect the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) thread.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Picks an entry of the row menu that the row's more button opened.
     */
    private static void choose(ArticleActivity thread, int position, String entry) {
        // The more button opens a dialog whose list holds the row's actions.
        row(thread, position).findViewById(R.id.more).performClick();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Idles after the dialog appears, so its list is laid out and has children to scan.
        shadowOf(Looper.getMainLooper()).idle();
        // Matches the whole entry text among the laid-out children; an entry that is not found
        // fails the test.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((TextView) actions.getChildAt(i)).getText().toString().equals(entry)) {
                actions.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    private static void send(ArticleActivity thread) {
        thread.findViewById(R.id.btn_send).performClick();
    }

    private static Article lastPost(String board, long id) throws Exception {
        // Reads page 1 of the thread straight from the server; the newest post is the last one on
        // that page.
        List<Article> posts = ApiClient.executeSync(ApiClient.articleService().getThreads(board, id, 1))
                .parseFirst(Threads.class).articles;
        return posts.get(posts.size() - 1);
    }

    @Test
    public void openAThreadFromTheTopTenAndReply() throws Exception {
        loginAs("bob", "bob12345");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        ListView topTen = null;
        // Finds the top ten fragment among those the main screen hosts; if there is none, topTen
        // stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopTenFragment) topTen = f.getView().findViewById(R.id.list);
        }
        // Copied into an effectively final local so the lambda below can use it.
        ListView rows = topTen;
        waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, 0, 0);
        ArticleActivity thread = startNext(ArticleActivity.class);
        // Five rows: the subject, the liked copy of floor 1, then floors 1 to 3, as the class
        // comment lays out.
        waitFor(() -> list(thread).getAdapter().getItemCount() == 5);

        assertEquals("Python 3.12 有哪些新特性？", text(row(thread, 0), R.id.title));
        assertEquals("alice", text(row(thread, 0), R.id.user_id));
        // Row 2 is the real floor 1, shown with its own label; later floors show their number, as
        // row 4 does with 3.
        assertEquals("沙发", text(row(thread, 2), R.id.floor));
        assertEquals("carol", text(row(thread, 3), R.id.user_id));
        assertEquals("3 楼", text(row(thread, 4), R.id.floor));

        EditText box = thread.findViewById(R.id.et_reply);
        box.setText("我也升级了");
        send(thread);
        // Sending adds one row: the new floor 4 sits at row 5, and the reply box is emptied.
        waitFor(() -> list(thread).getAdapter().getItemCount() == 6);
        assertEquals("4 楼", text(row(thread, 5), R.id.floor));
        assertEquals("bob", text(row(thread, 5), R.id.user_id));
        assertEquals("", box.getText().toString());

        // The thread is in the history that Search shows.
        waitFor(() -> !ThreadsHistoryDao.getThreadsHistory().isEmpty());
        // Waited for rather than read at once; groupId 1 is the thread opened from the top ten.
        assertEquals(1, ThreadsHistoryDao.getThreadsHistory().get(0).groupId);
    }

    @Test
    public void aFloorOpensItsPageAndTheDialogChangesPage() throws Exception {
        loginAs("alice", "alice123");
        // Nineteen replies push thread 6 onto a second page, which the page dialog below counts as
        // two.
        for (int i = 1; i <= 19; i++) {
            ApiClient.executeSync(ApiClient.articleService().reply("Game", 6, "", "第 " + i + " 条", false));
        }

        // Floor 13 is on page 2 (floors 10-19), four rows down.
        ArticleActivity thread = open("Game", 6, 13);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 starts with floor 10 at row 0, so floor 13 is row 3, and the screen scrolls it to
        // the top.
        assertEquals(3, ((LinearLayoutManager) list(thread).getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("13 楼", text(row(thread, 3), R.id.floor));

        // Opens the page picker from the toolbar menu.
        menu(thread).performIdentifierAction(R.id.action_page, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView pages = dialog.findViewById(R.id.grid);
        // The picker's grid has one cell per page.
        assertEquals(2, pages.getAdapter().getCount());
        pages.performItemClick(null, 0, 0);
        // Picking the first cell loads page 1; the wait is for view type 0 at row 0, the subject
        // row that page 1 begins with.
        waitFor(() -> list(thread).getAdapter().getItemViewType(0) == 0);
        assertEquals("周末开黑吗", text(row(thread, 0), R.id.title));
        assertEquals("沙发", text(row(thread, 1), R.id.floor));
        // The picker closes itself after a choice.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReplyQuotesTheChosenRowUnderTheThreadsTitle() throws Exception {
        loginAs("bob", "bob12345");
        ArticleActivity thread = open("Python", 1, -1);

        // Row 3 is floor 2; replying to it puts that author's name into the reply box hint.
        choose(thread, 3, "回复");
        EditText box = thread.findViewById(R.id.et_reply);
        assertEquals("回复 carol", box.getHint().toString());
        box.setText("很顺利");
        // An emoji from the panel goes at the end of the text.
        thread.findViewById(R.id.reply_emoji).performClick();
        // The emoji panel is a fragment added on click; idling lets the transaction commit before
        // it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : thread.getSupportFragmentManager().getFragments()) {
            // Clicking cell 2 appends its emoji code at the end of the typed text.
            if (f instanceof EmbEmojiFragment) {
                ((GridView) f.getView().findViewById(R.id.grid)).performItemClick(null, 2, 2);
            }
        }
        send(thread);
        // This thread starts with five rows, so a sixth means the reply arrived.
        waitFor(() -> list(thread).getAdapter().getItemCount() == 6);

        assertTrue(text(row(thread, 5), R.id.quote_text).startsWith("【 在 carol ("));
        Article sent = lastPost("Python", 1);
        assertEquals("Re: Python 3.12 有哪些新特性？", sent.title);
        // The stored content puts the typed text and emoji first, then a blank line, then the
        // quote; the message argument shows the content on failure.
        assertTrue(sent.content, sent.content.startsWith("很顺利[emb2]\n\n【 在 carol ("));
    }

    @Test
    public void theRowMenuLikesAPostAndTakesTheLikeBack() throws Exception {
        loginAs("bob", "bob12345");
        ArticleActivity thread = open("Android", 4, -1);

        // Liking row 1 shows a like count of 1 on that row.
        choose(thread, 1, "赞");
        // Waited on because the row changes only after the server answers.
        waitFor(() -> row(thread, 1).findViewById(R.id.like_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", text(row(thread, 1), R.id.like_text));

        choose(thread, 1, "取消赞");
        // Taking the like back removes the like area from the layout (GONE, not just INVISIBLE).
        waitFor(() -> row(thread, 1).findViewById(R.id.like_layout).getVisibility() == View.GONE);
    }

    @Test
    public void theMenuCollectsAndUncollectsAndCopiesTheLink() throws Exception {
        loginAs("bob", "bob12345");
        ArticleActivity thread = open("Food", 5, -1);
        // The icon's source resource shows the state: not collected at first.
        assertEquals(R.mipmap.toolbar_collect, icon(thread));

        menu(thread).performIdentifierAction(R.id.ic_collect, 0);
        waitFor(() -> icon(thread) == R.mipmap.toolbar_collected);
        // The server's collection list now holds this thread first.
        assertEquals(5, collections().articles.get(0).groupId);

        menu(thread).performIdentifierAction(R.id.ic_collect, 0);
        waitFor(() -> icon(thread) == R.mipmap.toolbar_collect);
        // Empty again after the second tap, so the same menu item toggles.
        assertTrue(collections().articles.isEmpty());

        // WeChat is not installed here; copying the link needs no other app.
        menu(thread).performIdentifierAction(R.id.action_share, 0);
        // Copying the link touches only the clipboard; the clip is the subject followed by the
        // thread's address.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("食堂新开的窗口怎么样 https://forum.example/article/Food/5",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static int icon(ArticleActivity thread) {
        // getCreatedFromResId tells which drawable resource the icon was made from, so the state
        // can be compared by id.
        return shadowOf(menu(thread).findItem(R.id.ic_collect).getIcon()).getCreatedFromResId();
    }

    private static Collection collections() throws Exception {
        // Page 1 of the user's collections, read straight from the server.
        return ApiClient.executeSync(ApiClient.getCollectionService().getCollections(1)).parseFirst(Collection.class);
    }

    @Test
    public void onIWhisperTheMenuSwitchesToAnonymousReplies() throws Exception {
        loginAs("bob", "bob12345");
        ArticleActivity thread = open("IWhisper", 3, -1);
        // The tip about the switch shows until it is acknowledged or switched.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Before switching, the item offers to turn anonymity on; afterwards its title offers to
        // turn it off.
        assertEquals("使用匿名", menu(thread).findItem(R.id.switch_whisper).getTitle().toString());
        assertTrue(menu(thread).findItem(R.id.switch_whisper).isVisible());

        menu(thread).performIdentifierAction(R.id.switch_whisper, 0);
        // Waited on because the title changes only after the switch is processed.
        waitFor(() -> menu(thread).findItem(R.id.switch_whisper).getTitle().toString().equals("取消匿名"));
        ((EditText) thread.findViewById(R.id.et_reply)).setText("抱抱你");
        send(thread);
        // The thread has two rows before the reply, so a third means it arrived.
        waitFor(() -> list(thread).getAdapter().getItemCount() == 3);
        // The new post shows an anonymous author name instead of the user's id.
        assertEquals("Anonymous", text(row(thread, 2), R.id.user_id));
    }
}
