/*
 * Checks the profile screen, which shows the user's details when reached from the follow list and
 * has a follow item whose title tracks the relation. Unfollowing updates both the screen and the
 * server, the user's own profile hides the item, and without a login the screen closes itself.
 */
package cn.galmevex.bbs.app.feature.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.follow.FollowActivity;
import cn.galmevex.bbs.app.feature.mail.MailActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;

public class UserTest extends ServerTestCase {

    /**
     * The follow item lives in the toolbar's menu; its title, not a separate flag, is what the
     * tests read.
     */
    private static MenuItem followItem(UserActivity user) {
        return ((Toolbar) user.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_follow);
    }

    /**
     * Builds the profile screen directly from an intent carrying the user id, without going
     * through a list.
     */
    private static UserActivity open(String uid) {
        Intent intent = new Intent(App.getInstance(), UserActivity.class).putExtra("start_mode", 0).putExtra("uid", uid);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    @Test
    public void profileShowsDetailsFollowsAndOpensMail() throws Exception {
        loginAs("alice", "alice123");
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ListView list = follows.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        UserActivity bob = startNext(UserActivity.class);
        TextView name = bob.findViewById(R.id.username);
        // The profile loads asynchronously; an empty name means the data has not arrived yet.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("鲍勃", name.getText().toString());
        assertEquals("2", ((TextView) bob.findViewById(R.id.fans_num)).getText().toString());
        assertTrue(shows(bob.findViewById(R.id.listView), "互相关注"));
        // The user is already followed, so the item offers to unfollow.
        assertEquals("取消关注", followItem(bob).getTitle().toString());

        shadowOf(bob).clickMenuItem(R.id.action_follow);
        waitFor(() -> "关注用户".equals(followItem(bob).getTitle().toString()));
        assertTrue(shows(bob.getWindow().getDecorView(), "取消关注成功"));
        assertTrue(shows(bob.findViewById(R.id.listView), "他关注了你"));
        // The server is queried directly to confirm that the unfollow was stored, not only shown.
        assertFalse(ApiClient.executeSync(ApiClient.userService().getUser("bob")).parseFirst(User.class).isFollow);

        shadowOf(bob).clickMenuItem(R.id.action_mail);
        assertEquals(MailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ownProfileHasNoFollowItem() throws Exception {
        loginAs("alice", "alice123");
        UserActivity alice = open("alice");
        waitFor(() -> ((TextView) alice.findViewById(R.id.username)).getText().length() > 0);
        // The item exists on the user's own profile but is made invisible.
        assertFalse(followItem(alice).isVisible());
    }

    @Test
    public void withoutLoginTheProfileCloses() {
        UserActivity bob = open("bob");
        // No login happens in this test; waitFor on isFinishing is its only check.
        waitFor(bob::isFinishing);
    }
}
