/*
 * Exercises the search screen opened from the main screen's menu. open logs in, passes the welcome
 * screen, takes the main screen and the splash it starts, then opens SearchActivity and keeps it
 * and its list in fields for the helpers. type fills the box and waits until the list has the
 * given number of rows and row 0 shows the expected text in the given view. The tests check
 * matches, the screens opened, and both histories, whose stores are read directly at the end.
 */
package cn.galmevex.bbs.app.feature.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.cache.SearchHistoryDao;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.model.Article;

public class SearchTest extends ServerTestCase {
    /**
     * Set by open(), which every test must call before using the helpers.
     */
    private SearchActivity search;
    private ListView list;

    private void open() throws Exception {
        loginAs("alice", "alice123");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        // The splash intent is taken off the queue so later nextStarted calls see only intents
        // started from the search screen.
        nextStarted(); // the splash over it
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = startNext(SearchActivity.class);
        list = search.findViewById(R.id.list);
    }

    /**
     * Types the text and waits for the rows, the first showing the given text in the given view.
     */
    private void type(String text, int rows, int id, String first) {
        ((EditText) search.findViewById(R.id.search_box)).setText(text);
        // The adapter count and the laid-out children must both match, and row 0 must have the
        // view, before text() reads it.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows
                && list.getChildAt(0).findViewById(id) != null && text(0, id).equals(first));
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void clear(int header) {
        list.getChildAt(header).findViewById(R.id.clear).performClick();
        // The latest dialog is the confirmation raised by that clear button, and accepting it
        // performs the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void findsBoardsAndUsersAndKeepsAndClearsTheHistories() throws Exception {
        Article read = new Article();
        read.boardName = "Python";
        read.groupId = 1;
        read.title = "Python 3.12 有哪些新特性？";
        // The thread history is seeded before the screen opens, so the empty box shows it at once.
        ThreadsHistoryDao.addThreadHistoryAsync(read);
        open();
        // The two rows are the header and the one read thread.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("最近浏览帖子", text(0, R.id.title));
        assertEquals(read.title, text(1, R.id.title));

        // A possible user id offers the user first, then the matching sections and boards.
        type("py", 2, R.id.name, "py");
        // Row 0 is the user guess for py and row 1 the Python board.
        assertEquals("Python 编程", text(1, R.id.board_name));
        list.getChildAt(1).performClick();
        assertEquals(BoardActivity.class.getName(), nextStarted().getComponent().getClassName());

        type("alice", 1, R.id.name, "alice");
        list.getChildAt(0).performClick();
        // The user row starts UserActivity only after a lookup, so the wait is on the
        // started-activity queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An empty box shows the searches, newest first, and the threads read; each clears apart.
        search.findViewById(R.id.close).performClick();
        // The five rows are the search header, alice, py, the thread header and the read thread.
        waitFor(() -> list.getChildCount() == 5);
        assertEquals("最近搜索记录", text(0, R.id.title));
        assertEquals("alice", text(1, R.id.name));
        assertEquals("py", text(2, R.id.name));
        // Clearing the search header leaves only the thread section, two rows.
        clear(0);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("最近浏览帖子", text(0, R.id.title));
        clear(0);
        // After both clears the adapter is empty, and so are both stores.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(SearchHistoryDao.getSearchHistory().isEmpty());
        assertTrue(ThreadsHistoryDao.getThreadsHistory().isEmpty());
    }

    @Test
    public void noUserRowForWhatCantBeAnIdAndAnUnknownIdShowsTheError() throws Exception {
        open();
        // Non-Latin text cannot be an id, so only the board row appears.
        type("安卓", 1, R.id.board_name, "安卓开发");
        // No board matches "nobody", so only the user row appears.
        type("nobody", 1, R.id.name, "nobody");
        list.getChildAt(0).performClick();
        View root = search.getWindow().getDecorView();
        waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("用户不存在", ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The error starts no screen.
        assertNull(nextStarted());
    }
}
