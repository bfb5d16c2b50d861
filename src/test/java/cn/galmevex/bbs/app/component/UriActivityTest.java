/*
 * Feeds view intents for forum links to the link-dispatching activity and checks which screen it
 * starts, and with which extras. The host and the path's shape decide the screen, and any other
 * address falls back to the web page. The second test opens the resulting screens against the
 * server, showing that a board name in another case still loads.
 */
package cn.galmevex.bbs.app.component;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.feature.vote.VoteActivity;
import cn.galmevex.bbs.app.feature.vote.VoteListActivity;
import cn.galmevex.bbs.app.feature.web.WebActivity;

public class UriActivityTest extends ServerTestCase {
    /**
     * Opens a link as Android does for the forum's hosts, and returns the screen it leads to.
     */
    private static Intent open(String url) {
        // The activity is brought up with the view intent; whatever it starts is then taken from
        // the application's queue.
        Robolectric.buildActivity(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        return nextStarted();
    }

    private static void assertOpens(Class<?> screen, String url) {
        // The URL is the assertion message, so a failure names the link that led elsewhere.
        assertEquals(url, screen.getName(), open(url).getComponent().getClassName());
    }

    @Test
    public void forumLinksOpenTheirScreensAndOthersTheWebPage() {
        assertOpens(ArticleActivity.class, "http://bbs.forum.example/article/Python/1");
        assertOpens(BoardActivity.class, "https://bbs6.forum.example/board/Picture?p=2");
        assertOpens(UserActivity.class, "http://m.forum.example/user/query/bob");
        assertOpens(VoteActivity.class, "https://m.forum.example/vote/view/2");
        assertOpens(VoteListActivity.class, "http://bbs.forum.example/vote");
        assertOpens(MainActivity.class, "http://bbs.forum.example/#!default");
        // Profiles are links of the m host only; an outside page keeps its case.
        assertOpens(WebActivity.class, "http://bbs.forum.example/user/query/bob");
        // The outside address arrives in the url extra unchanged, capital letter included.
        assertEquals("https://www.example.org/Page", open("https://www.example.org/Page").getStringExtra("url"));
    }

    @Test
    public void linksTakeBoardNamesInAnyCase() throws Exception {
        loginAs("alice", "alice123");
        Intent thread = open("http://bbs.forum.example/article/python/1");
        // The board extra keeps the link's lowercase spelling; the id is read as a long, and 0
        // would mean it is missing.
        assertEquals("python", thread.getStringExtra("board"));
        assertEquals(1L, thread.getLongExtra("id", 0));
        RecyclerView floors = Robolectric.buildActivity(ArticleActivity.class, thread).setup().get().findViewById(R.id.list);
        // Rows arriving show that the server accepted the lowercase board name.
        waitFor(() -> floors.getAdapter().getItemCount() > 0);

        Intent board = open("https://bbs6.forum.example/board/Picture?p=2");
        assertEquals("Picture", board.getStringExtra("board"));
        ListView threads = Robolectric.buildActivity(BoardActivity.class, board).setup().get().findViewById(R.id.list);
        // The p=2 page of this board lists exactly one thread.
        waitFor(() -> threads.getAdapter().getCount() == 1);
    }
}
