/*
 * Drives the main screen's three tabs through Robolectric against the test server that
 * ServerTestCase provides. Each test logs in, passes the welcome screen and takes the MainActivity
 * it starts. The helpers find a tab's view by fragment class, read a row's title, scroll a
 * ListView until a position is laid out, and fire a SwipeRefreshLayout's listener directly. The
 * tests then check row counts, titles and which activity the next started intent names. The lists
 * fill asynchronously, so every count is awaited rather than asserted at once.
 */
package cn.galmevex.bbs.app.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.cache.TimelineDao;
import cn.galmevex.bbs.app.component.UriActivity;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.tabs.favorite.FavoriteFragment;
import cn.galmevex.bbs.app.feature.main.timeline.TimelineFragment;
import cn.galmevex.bbs.app.feature.main.topten.TopTenFragment;
import cn.galmevex.bbs.app.feature.section.SectionActivity;
import cn.galmevex.bbs.app.feature.widget.WidgetActivity;
import cn.galmevex.bbs.net.ApiClient;

/**
 * The three tabs of the main screen: timeline (0), top ten (1, the start tab) and favourites (2).
 */
public class MainTabsTest extends ServerTestCase {

    /**
     * Login comes first because the welcome screen, once set up, is expected to start
     * MainActivity, and startNext turns that started intent into a running activity.
     */
    private MainActivity startMain(String user, String password) throws Exception {
        loginAs(user, password);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return startNext(MainActivity.class);
    }

    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        // Fragments are matched by class, not by pager position, so the lookup holds whatever
        // order the pager attached them in. A missing fragment fails the test with its simple name
        // instead of returning a null view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // setSelection only requests a scroll, and a position has a child only once it lies
        // between the first and last visible positions, so the wait covers the layout pass. The
        // child index is relative: position 10 with first visible 3 is child 7.
        list.setSelection(position);
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Does what the pull-down gesture does.
     */
    private static SwipeRefreshLayout pullToRefresh(View page) {
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field and
        // called directly, because setRefreshing(true) alone would not run it. The layout is
        // returned so callers can wait for isRefreshing() to drop.
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        return refresh;
    }

    @Test
    public void timelinePagesRefreshesAndOpensAThread() throws Exception {
        // The pager opens on the top ten tab, so the test moves it to item 0 before reading the
        // timeline list.
        MainActivity main = startMain("alice", "alice123");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        View page = tab(main, TimelineFragment.class);
        ListView list = page.findViewById(R.id.list);
        // alice follows bob (2 threads) and dev_alpha (9): a page of ten, the newest first.
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        // The extra adapter item is the loading footer, so eleven items means ten threads have
        // loaded, and child 0 holds the newest.
        assertEquals("周末开黑吗", title(list.getChildAt(0)));

        // Scrolling to the footer loads page 2, the last, and the footer goes.
        list.setSelection(9);
        // Bob's 2 threads plus dev_alpha's 9 make 11 in all, so after page 2 a count of 11 with no
        // footer means every thread is shown and nothing more is pending.
        waitFor(() -> list.getAdapter().getCount() == 11 && list.getFooterViewsCount() == 0);

        // Pulling to refresh loads page 1 again, in place of all the rows.
        ApiClient.executeSync(ApiClient.getFollowService().unfollow("bob"));
        // Bob is unfollowed on the server first, so the refreshed page holds only dev_alpha's nine
        // threads. That proves the rows were replaced rather than appended.
        SwipeRefreshLayout refresh = pullToRefresh(page);
        // Nine with the spinner stopped shows one final page and a finished refresh.
        waitFor(() -> list.getAdapter().getCount() == 9 && !refresh.isRefreshing());
        list.setSelection(0);
        // The top row is now a dev_alpha thread, because bob's threads are gone.
        waitFor(() -> title(list.getChildAt(0)).equals("客户端 7.0.1 发布"));

        // The click on row 0 should start ArticleActivity, and nextStarted returns that intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ArticleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFreshTimelineStartsFromItsCacheAndAFailedRefreshKeepsItsRows() throws Exception {
        // The wait needs both the ten rows plus footer on screen and ten articles stored in
        // TimelineDao, so the second screen has a cache to read.
        MainActivity first = startMain("alice", "alice123");
        ListView loaded = tab(first, TimelineFragment.class).findViewById(R.id.list);
        waitFor(() -> loaded.getAdapter().getCount() == 10 + 1 && TimelineDao.loadTimeline().articles.size() == 10);

        // Within half an hour a new main screen shows the stored first page and asks nothing.
        ApiClient.executeSync(ApiClient.getFollowService().unfollow("bob"));
        // A second pass through the welcome screen, with no new login, gives a fresh MainActivity.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        View page = tab(main, TimelineFragment.class);
        ListView list = page.findViewById(R.id.list);
        // The count is ten, not eleven, because the cached page is shown with no footer. The top
        // title is still bob's thread, which shows the unfollow made on the server was not
        // fetched.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("周末开黑吗", title(list.getChildAt(0)));

        // An unknown token makes the refresh fail, and the failure should surface as a snackbar
        // message.
        ApiClient.setToken("forgotten");
        SwipeRefreshLayout refresh = pullToRefresh(page);
        View root = main.getWindow().getDecorView();
        waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("您未登录，请登录后再试",
                ((TextView) root.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The failed refresh keeps the ten cached rows and still stops the spinner.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(false, refresh.isRefreshing());
    }

    @Test
    public void theTimelineStoresItsFirstPageAsShown() throws Exception {
        // The store runs at once, as it may when the background thread is first.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startMain("alice", "alice123");
        // The wait reloads from TimelineDao on every check. Once ten articles are stored, the
        // stored content must be the rewritten form of bob's post, not its raw markup.
        waitFor(() -> TimelineDao.loadTimeline().articles.size() == 10);
        // bob's picture thread: "[upload=1][/upload]\n傍晚的操场" in the post.
        assertTrue(TimelineDao.loadTimeline().articles.stream().anyMatch(a -> a.content.equals("[附件] 傍晚的操场")));
    }

    @Test
    public void topTenOpensAThreadAndTheMoreRowTheWidgetScreen() throws Exception {
        MainActivity main = startMain("alice", "alice123");
        // Item 1 is the start tab, so no setCurrentItem call is needed before reading the top ten
        // list.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        ListView list = tab(main, TopTenFragment.class).findViewById(R.id.list);
        // Ten threads plus the trailing more row make eleven items.
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        View first = list.getChildAt(0);
        // The most replied thread; its title comes without the "(4)" of its participant count.
        assertEquals("Python 3.12 有哪些新特性？", title(first));
        // The participant count leaves the title and is shown in its own view.
        assertEquals("4人参与", ((TextView) first.findViewById(R.id.id_num)).getText().toString());

        list.performItemClick(first, 0, 0);
        assertEquals(ArticleActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 10 is the more row, the eleventh item. row() scrolls to it because it may be
        // off screen.
        View more = row(list, 10);
        assertEquals("查看更多", ((TextView) more).getText().toString());
        // Passing position and id 10 reaches the list's item listener as if the more row had been
        // tapped.
        list.performItemClick(more, 10, 10);
        assertEquals(WidgetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void favouritesShowBoardsAndBannersAndOpenBoardBannerAndSections() throws Exception {
        MainActivity main = startMain("alice", "alice123");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The favourites grid is a RecyclerView, so its rows are reached by adapter position
        // through view holders.
        RecyclerView grid = tab(main, FavoriteFragment.class).findViewById(R.id.recyclerView);
        // The banner row, alice's three boards, the add cell.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        // There are five items: banners at 0, boards at 1 to 3, and the add cell at 4. Waiting for
        // the holder at 4 ensures all five are bound before any of them is read.
        waitFor(() -> grid.findViewHolderForAdapterPosition(4) != null);
        View python = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Python 编程", title(python));

        python.performClick();
        assertEquals(BoardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The banner row holds its own ViewPager, whose pages are added later, so its child count
        // is awaited before the first page is clicked.
        ViewPager banners = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager);
        waitFor(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        assertEquals(UriActivity.class.getName(), nextStarted().getComponent().getClassName());

        View add = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("添加新版面", title(add));
        add.performClick();
        assertEquals(SectionActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An answer that holds no favourites leaves the boards and stops the spinner.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The stub answers every path with status 200 and length -1, which in HttpServer means no
        // body is sent.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Because port 0 was bound, the system picked the port. Setting bbs.api to that address is
        // what the refresh below is expected to call.
        System.setProperty("bbs.api", "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/");
        SwipeRefreshLayout refresh = pullToRefresh(tab(main, FavoriteFragment.class));
        waitFor(() -> !refresh.isRefreshing());
        // The count stays at five, so an empty answer does not clear the grid.
        assertEquals(5, grid.getAdapter().getItemCount());
        empty.stop(0);
    }
}
