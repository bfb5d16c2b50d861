/*
 * Checks the followings and fans lists against the test server. Each row's follow button label
 * reflects the relation, a click toggles it, and the user API then confirms the stored state.
 * Tapping a row opens that user's profile. Rows are reached with getChildAt, so each test waits
 * for the child count before touching a button.
 */
package cn.galmevex.bbs.app.feature.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;

public class FollowTest extends ServerTestCase {

    private static TextView button(ListView list, int row) {
        // getChildAt counts only laid-out rows, so row is a position on screen and is valid only
        // after the list has drawn it.
        return list.getChildAt(row).findViewById(R.id.follow);
    }

    private static User user(String id) throws Exception {
        // Fetches the user from the server, so assertions check the stored follow state rather
        // than the button text.
        return ApiClient.executeSync(ApiClient.userService().getUser(id)).parseFirst(User.class);
    }

    @Test
    public void followingListUnfollowsAndOpensAUser() throws Exception {
        loginAs("alice", "alice123");
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(shows(list.getChildAt(0), "bob"));
        assertEquals("互相关注", button(list, 0).getText().toString());
        assertEquals("已关注", button(list, 1).getText().toString());

        // The second row is followed one way only; clicking it unfollows, and the label then reads
        // "+ 关注".
        button(list, 1).performClick();
        waitFor(() -> "+ 关注".equals(button(list, 1).getText().toString()));
        assertFalse(user("dev_alpha").isFollow);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The profile screen receives the user id through the "uid" extra.
        assertEquals("bob", startNext(UserActivity.class).getIntent().getStringExtra("uid"));
    }

    @Test
    public void fansListFollowsBack() throws Exception {
        loginAs("alice", "alice123");
        FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        ListView list = fans.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(shows(list.getChildAt(1), "carol"));
        assertEquals("→ 关注", button(list, 1).getText().toString());

        // This fan is not followed back; the click follows them, and the label turns to the mutual
        // one.
        button(list, 1).performClick();
        waitFor(() -> "互相关注".equals(button(list, 1).getText().toString()));
        assertTrue(user("carol").isFollow);
    }
}
