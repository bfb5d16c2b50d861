/*
 * Tests the vote list and vote screen against the test server: listing and filtering by category,
 * multiple and single choice, a vote already cast, and a vote opened before its data can load.
 * Option rows sit below one header row, so every helper shifts option index i to list position i +
 * 1. Results are checked by reading the vote back from the server with serverVote.
 */
package cn.galmevex.bbs.app.feature.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.Arrays;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Vote;

public class VoteTest extends ServerTestCase {

    /**
     * The first toolbar menu item is the vote action; its title changes once the user has voted.
     */
    private static String menuTitle(VoteActivity vote) {
        return ((Toolbar) vote.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle().toString();
    }

    /**
     * Option i of the vote's list, below its header row.
     */
    private static CompoundButton option(ListView list, int i, int button) {
        return list.getChildAt(i + 1).findViewById(button);
    }

    /**
     * Passes position i + 1 along with the child, so the click lands on option i rather than the
     * header; option 0 is position 1.
     */
    private static void tapOption(ListView list, int i) {
        list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
    }

    /**
     * Reads the stored vote straight from the server, independent of what the screen shows.
     */
    private static Vote serverVote(int vid) throws Exception {
        return ApiClient.executeSync(ApiClient.voteService().getVote(vid)).parseFirst(Vote.class);
    }

    private static VoteActivity open(int vid) {
        Intent intent = new Intent(App.getInstance(), VoteActivity.class).putExtra("vid", vid);
        return Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
    }

    @Test
    public void listByCategoryOpenAndVote() throws Exception {
        loginAs("bob", "bob12345");
        VoteListActivity votes = Robolectric.buildActivity(VoteListActivity.class).setup().get();
        ListView list = votes.findViewById(R.id.listView);
        // Three votes in the default category; the menu then narrows the list to the user's own,
        // which is one.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(shows(list.getChildAt(0), "食堂哪个窗口好吃"));

        shadowOf(votes).clickMenuItem(R.id.cate_me);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("我发起的", ((Toolbar) votes.findViewById(R.id.toolbar)).getTitle().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        VoteActivity vote = startNext(VoteActivity.class);
        ListView options = vote.findViewById(R.id.list);
        // Four rows: the header plus the three options of this multiple-choice vote.
        waitFor(() -> options.getChildCount() == 4);
        assertTrue(shows(options.getChildAt(0), "2人参与"));
        tapOption(options, 0);
        tapOption(options, 2);
        assertTrue(option(options, 2, R.id.check).isChecked());
        shadowOf(vote).clickMenuItem(R.id.action_vote);
        waitFor(() -> shows(vote.getWindow().getDecorView(), "投票成功"));
        assertEquals("已投票", menuTitle(vote));
        // The options at indices 0 and 2 are stored as option ids 1 and 3.
        assertEquals(Arrays.asList(1, 3), serverVote(2).voted.viid);
    }

    @Test
    public void singleChoiceKeepsTheLastOptionAndNeedsOne() throws Exception {
        loginAs("alice", "alice123");
        VoteActivity vote = open(1);
        ListView options = vote.findViewById(R.id.list);
        // Five rows: the header plus four options; voting with none picked only prompts.
        waitFor(() -> options.getChildCount() == 5);
        shadowOf(vote).clickMenuItem(R.id.action_vote);
        waitFor(() -> shows(vote.getWindow().getDecorView(), "请选择一个选项"));

        tapOption(options, 0);
        tapOption(options, 1);
        // Radio behaviour: picking option 1 clears option 0, so only id 2 is sent.
        assertFalse(option(options, 0, R.id.radio).isChecked());
        shadowOf(vote).clickMenuItem(R.id.action_vote);
        waitFor(() -> shows(vote.getWindow().getDecorView(), "投票成功"));
        assertEquals(Arrays.asList(2), serverVote(1).voted.viid);
    }

    @Test
    public void aVotedVoteShowsTheChoiceAndRefusesAnother() throws Exception {
        loginAs("alice", "alice123");
        VoteActivity vote = open(2);
        ListView options = vote.findViewById(R.id.list);
        waitFor(() -> options.getChildCount() == 4);
        assertEquals("已投票", menuTitle(vote));
        // The earlier choice is shown checked, and further taps do not change the checks.
        assertTrue(option(options, 1, R.id.check).isChecked());
        tapOption(options, 2);
        assertFalse(option(options, 2, R.id.check).isChecked());
        shadowOf(vote).clickMenuItem(R.id.action_vote);
        waitFor(() -> shows(vote.getWindow().getDecorView(), "您已经进行过投票"));
    }

    @Test
    public void aVoteOpenedByIdTakesTapsAndTurnsBeforeItLoads() throws Exception {
        loginAs("alice", "alice123");
        // No answer yet: the server can't be reached.
        int closed;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("bbs.api", "http://127.0.0.1:" + closed + "/api/");
        Intent intent = new Intent(App.getInstance(), VoteActivity.class).putExtra("vid", 1);
        ActivityController<VoteActivity> controller = Robolectric.buildActivity(VoteActivity.class, intent).setup();
        // The vote action is tapped while nothing has loaded; this call only has to not throw.
        shadowOf(controller.get()).clickMenuItem(R.id.action_vote);

        // bbs.api goes back to the test server's address before recreate, so the new instance can
        // load vote 1.
        System.setProperty("bbs.api", api);
        VoteActivity vote = controller.recreate().get();
        ListView options = vote.findViewById(R.id.list);
        // Vote 1's four options below the header.
        waitFor(() -> options.getChildCount() == 5);
    }
}
