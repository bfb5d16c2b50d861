/*
 * Opens the about screen as a logged-in user and checks its version line and team list. It then
 * taps the first team row and expects the profile screen it starts to show that member's display
 * name.
 */
package cn.galmevex.bbs.app.feature.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.cache.UserDao;
import cn.galmevex.bbs.app.feature.user.UserActivity;

public class AboutTest extends ServerTestCase {

    @Test
    public void teamIsLoadedAndOpensAProfile() throws Exception {
        loginAs("alice", "alice123");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Android 客户端 7.0.1 Build701", ((TextView) about.findViewById(R.id.version)).getText().toString());
        ListView team = about.findViewById(R.id.list);
        assertTrue(shows(team.getChildAt(2), "设计师"));

        // The click happens only after UserDao holds this user, so the profile asserted below has
        // data to show.
        waitFor(() -> UserDao.loadUser("backend_e") != null);
        team.performItemClick(team.getChildAt(0), 0, 0);
        assertEquals("Alpha", ((TextView) startNext(UserActivity.class).findViewById(R.id.username)).getText().toString());
    }
}
