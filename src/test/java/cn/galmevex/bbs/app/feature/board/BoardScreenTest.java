/*
 * Drives the board screen end to end against the test server. A logged-in user walks from the
 * sections list to a sub-section list and then to a board. The test checks the board's toolbar
 * title and its single thread row, then taps the thread and inspects the intent that opens the
 * article. Each screen is picked up with startNext right after the click that starts it, and every
 * list is awaited with waitFor because its rows arrive asynchronously.
 */
package cn.galmevex.bbs.app.feature.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.paging.listview.PagingListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.section.SectionActivity;
import cn.galmevex.bbs.app.feature.section.sub.SubSectionActivity;

public class BoardScreenTest extends ServerTestCase {

    @Test
    public void boardFromTheSectionsListsItsThreadsAndOpensOne() throws Exception {
        loginAs("alice", "alice123");
        SectionActivity sections = Robolectric.buildActivity(SectionActivity.class).setup().get();
        ListView sectionList = sections.findViewById(R.id.list);
        // Waiting for more than two rows guarantees that position 2 exists; clicking earlier would
        // hit a list that has not loaded yet.
        waitFor(() -> sectionList.getCount() > 2);
        // Position and id are both 2; this row is the one that leads, through the sub-section
        // list, to the board whose title is asserted below.
        sectionList.performItemClick(null, 2, 2);
        ListView boardList = startNext(SubSectionActivity.class).findViewById(R.id.list);
        waitFor(() -> boardList.getCount() > 0);
        boardList.performItemClick(null, 0, 0);

        BoardActivity board = startNext(BoardActivity.class);
        assertEquals("Python 编程", ((Toolbar) board.findViewById(R.id.toolbar)).getTitle().toString());
        SwipeRefreshLayout refresh = board.findViewById(R.id.refresh);
        PagingListView threads = board.findViewById(R.id.list);
        // Waiting for the refresh indicator to stop, rather than for a row count, makes the
        // assertions below see the finished load, including the footer's removal.
        waitFor(() -> !refresh.isRefreshing());
        // The board's one page is its last: one thread and no loading footer left.
        assertEquals(0, threads.getFooterViewsCount());
        assertEquals(1, threads.getCount());
        TextView title = threads.getAdapter().getView(0, null, threads).findViewById(R.id.title);
        assertEquals("Python 3.12 有哪些新特性？", title.getText().toString());

        threads.performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // Extras are compared by value only, so the test holds whatever key names the activity
        // uses; String.valueOf lets an integer id of 1 match "1".
        List<String> extras = open.getExtras().keySet().stream()
                .map(key -> String.valueOf(open.getExtras().get(key))).collect(Collectors.toList());
        assertTrue(extras.toString(), extras.containsAll(List.of("Python", "1")));
    }
}
