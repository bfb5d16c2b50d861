/*
 * Exercises the collections screen against the test server. It covers listing, opening an article,
 * deleting by long press with a confirmation dialog, skipping a reload on resume, and reloading
 * after a failed delete. start logs in, seeds extra collections through the API and only then
 * builds the activity, so the first load already sees them. The controller and list fields are set
 * by start and used by the helpers, so every test must call start first.
 */
package cn.galmevex.bbs.app.feature.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Collection;

public class CollectionTest extends ServerTestCase {

    private ActivityController<CollectionActivity> controller;
    private ListView list;

    /**
     * Alice, who has collected thread 2, collects the others too: six in two pages, newest first.
     */
    private CollectionActivity start(int... groupIds) throws Exception {
        loginAs("alice", "alice123");
        // Group id N is paired with boards[N - 1], so the ids passed to start must lie between 1
        // and 6; for example, id 3 collects thread 3 of "IWhisper".
        String[] boards = {"Python", "Picture", "IWhisper", "Android", "Food", "Game"};
        for (int gid : groupIds) {
            ApiClient.executeSync(ApiClient.getCollectionService().addCollection(boards[gid - 1], gid));
        }
        // The controller is kept so that a test can later pause and resume the same activity.
        controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        list = controller.get().findViewById(R.id.list);
        return controller.get();
    }

    private static int collected() throws Exception {
        // Reads the total item count from the pagination of page 1, so the result counts
        // collections on every page, not just the first.
        return ApiClient.executeSync(ApiClient.getCollectionService().getCollections(1))
                .parseFirst(Collection.class).pagination.itemAll;
    }

    private void longPressAndConfirm(int position) {
        // Calls the listener directly instead of simulating a touch, so the latest dialog is the
        // confirmation it just opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void listPagesOpensAndDeletes() throws Exception {
        CollectionActivity collections = start(1, 3, 4, 5, 6);
        // The one thread already collected plus the five seeded here make six rows.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertTrue(shows(list.getChildAt(0), "周末开黑吗"));
        assertEquals(View.GONE, collections.findViewById(R.id.empty).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ArticleActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A long press on the loading row below the articles is not taken.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 6, 6));
        longPressAndConfirm(0);
        waitFor(() -> shows(collections.getWindow().getDecorView(), "删除成功！")
                && shows(list.getChildAt(0), "食堂新开的窗口怎么样"));
        // The server now holds five, one fewer than the six listed before the delete.
        assertEquals(5, collected());
    }

    @Test
    public void aLoadedListIsNotReloadedOnResume() throws Exception {
        start();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Pausing and resuming simulates leaving and returning; a reload would show the refresh
        // indicator.
        controller.pause().resume();
        assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void aFailedDeleteReloadsTheList() throws Exception {
        CollectionActivity collections = start(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting the same collection on the server first makes the app's own delete fail, which
        // must show the failure text and reload the list down to one row.
        ApiClient.executeSync(ApiClient.getCollectionService().deleteCollection("Python", 1));
        longPressAndConfirm(0);
        waitFor(() -> shows(collections.getWindow().getDecorView(), "收藏删除失败") && list.getAdapter().getCount() == 1);
    }
}
