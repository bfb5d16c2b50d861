/*
 * Follows a reply notification from the server to the screen. Bob replies on thread 5 of Food,
 * alice logs in and opens notifications from the main screen's menu, and the first row must be
 * that reply. Clicking it must open the thread at the reply's floor, grey the row and mark the
 * note read on the server. newestReply checks the server side by fetching page 1 of the current
 * user's reply notes. Last, a hand-made note is appended to the wrapped adapter to check a row
 * without a user.
 */
package cn.galmevex.bbs.app.feature.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.paging.listview.PagingBaseAdapter;
import com.paging.listview.PagingListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Refer;

public class NotifyScreenTest extends ServerTestCase {

    private static Refer newestReply() throws Exception {
        // This runs as whoever is logged in, here alice, and takes the first article of page 1 as
        // the newest.
        return ApiClient.executeSync(ApiClient.referService().getRefers("reply", 1)).parseFirst(Refer.class).articles.get(0);
    }

    @Test
    public void replyToOwnPostShowsInNotificationsIsMarkedReadAndOpensAtItsFloor() throws Exception {
        loginAs("bob", "bob12345");
        // Bob's reply to thread 5 creates the notification that alice reads afterwards.
        ApiClient.executeSync(ApiClient.articleService().reply("Food", 5, "", "二楼的也不错", false));
        loginAs("alice", "alice123");
        // The launch intent is explicit, and setClassName needs both the package name and the full
        // class name.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("show_start_up", false);
        launch.setClassName("cn.galmevex.bbs.app", MainActivity.class.getName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // clickMenuItem fires the options item as a tap would, which should start NotifyActivity.
        shadowOf(main.get()).clickMenuItem(R.id.action_notify);

        NotifyActivity notify = startNext(NotifyActivity.class);
        PagingListView list = notify.findViewById(R.id.list);
        // The adapter is set only once loading begins, so both its presence and its count are
        // awaited.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Covered now, as on a device; pausing also stops its banner timer.
        main.pause().stop();
        // getView with no convertView builds a fresh row for position 0 from the adapter's current
        // data, independent of what is laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) row.findViewById(R.id.id)).getText().toString());
        assertEquals("回复了你的文章", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Re: 食堂新开的窗口怎么样", ((TextView) row.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = nextStarted();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // Extras are compared by their string values only, so the check holds whatever the key
        // names are.
        List<String> extras = open.getExtras().keySet().stream()
                .map(key -> String.valueOf(open.getExtras().get(key))).collect(Collectors.toList());
        // Thread 5 on Food, at the reply's floor 2.
        assertTrue(extras.toString(), extras.containsAll(List.of("Food", "5", "2")));
        // Read: greyed in the list, and so on the server.
        row = list.getAdapter().getView(0, null, list);
        // The row is rebuilt after the click, so its grey title reflects the note's changed read
        // state.
        assertEquals(ContextCompat.getColor(notify, R.color.grey), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        // The server's mark may land after the click, so it is polled. A request error fails the
        // test at once instead of being retried.
        waitFor(() -> {
            try {
                return newestReply().isRead;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A note whose post is gone comes without its user.
        Refer deleted = new Refer();
        deleted.title = "Re: 已删除的文章";
        deleted.description = "at";
        // The list's adapter is a HeaderViewListAdapter wrapping the paging adapter, so it is
        // unwrapped to add items.
        PagingBaseAdapter<Refer> notes = (PagingBaseAdapter<Refer>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        notes.addMoreItems(List.of(deleted));
        // The added note is the last item, and its id view shows the deleted-post text in place of
        // a user.
        row = notes.getView(notes.getCount() - 1, null, list);
        assertEquals("原帖已删除", ((TextView) row.findViewById(R.id.id)).getText().toString());
    }
}
