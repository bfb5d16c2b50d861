/*
 * Shows one vote and lets the user pick options and submit them. It starts from either a whole
 * Vote passed as JSON, which is shown at once and then reloaded, or from an id alone. When the
 * server answers, VoteLoadCallback fills the header and VoteOptionAdapter. The activity and the
 * adapter share one selectedOptions list: taps on the list toggle entries in it through the
 * adapter, and submitVote sends its contents. VoteSubmitCallback then marks the vote as voted and
 * detaches the tap listener. A vote that is already voted never gets the listener, so its options
 * stay read-only.
 */
package cn.galmevex.bbs.app.feature.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Vote;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends BaseActivity {
    /**
     * Opens the screen by id alone; onCreate then has no vote and loads it from the server using
     * this id.
     */
    public static void startWithId(Context context, int id) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra("vid", id);
        context.startActivity(intent);
    }

    /**
     * Passes the whole vote as a JSON string so the screen can show the title and header before
     * the reload finishes.
     */
    public static void startWithVote(Context context, Vote vote) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra("vote", new Gson().toJson(vote));
        context.startActivity(intent);
    }

    private class VoteLoadCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(BYRResult result) {
            vote = result.parseFirst(Vote.class);
            showTitle(vote.title);

            // Only an unvoted vote becomes tappable; for a voted one the menu is relabelled
            // instead.
            if(vote.voted == null) {
                listView.setOnItemClickListener(itemClickListener);
            } else {
                // The menu may not exist yet when the answer comes first; onCreateOptionsMenu
                // titles it from the loaded vote.
                invalidateOptionsMenu();
            }

            // Hands the adapter the same list instance that submitVote later sends, so toggles
            // made inside the adapter are seen here without copying.
            optionAdapter.setSelected(selectedOptions);
            optionAdapter.setVote(vote);
            // The ruler's measured width sets the full length of the result bars; while it is
            // still 0 the adapter leaves bar widths untouched.
            optionAdapter.setBarWidth(findViewById(R.id.ruler).getMeasuredWidth());
            optionAdapter.notifyDataSetChanged();

            bindHeader();
        }

        @Override
        public void onFailure(ApiException e) {
            showError(e);
        }
    }

    private class VoteSubmitCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(BYRResult result) {
            showMessage("投票成功");
            // Marked voted here too, so a second tap is refused without asking the server again.
            vote.voted = vote.new Voted();
            // The submitted selection becomes the voted set, so the adapter shows these options as
            // checked on its next bind.
            vote.voted.viid = selectedOptions;
            menu.getItem(0).setTitle("已投票");
            listView.setOnItemClickListener(null);
        }

        @Override
        public void onFailure(ApiException e) {
            showError(e);
        }
    }

    private Vote vote;

    private ListView listView;
    private View headerView;
    Menu menu;

    private int voteId;

    VoteOptionAdapter optionAdapter;
    /**
     * Holds option viid values, not list positions, and is shared with optionAdapter through
     * setSelected.
     */
    List<Integer> selectedOptions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);

        // On recreation the saved vote and id are read; the intent extras are used just on first
        // creation.
        if(savedInstanceState == null) {
            String extraVote = getIntent().getStringExtra("vote");
            vote = new Gson().fromJson(extraVote, Vote.class);
            voteId = getIntent().getIntExtra("vid", 0);
        } else {
            String extraVote = savedInstanceState.getString("vote");
            vote = new Gson().fromJson(extraVote, Vote.class);
            voteId = savedInstanceState.getInt("vid", 0);
        }

        initViews();

        listView = findViewById(R.id.list);
        headerView = getLayoutInflater().inflate(R.layout.activity_vote_header, null, false);
        listView.addHeaderView(headerView);

        optionAdapter = new VoteOptionAdapter(this);
        listView.setAdapter(optionAdapter);

        // A vote from the intent is shown right away and then fetched again by its vid for fresh
        // counts; otherwise only voteId is known, and it is 0 when the extra was absent.
        if(vote != null) {
            showTitle(vote.title);
            ApiClient.enqueue(ApiClient.voteService().getVote(vote.vid), new VoteLoadCallback());
            bindHeader();
        } else {
            ApiClient.enqueue(ApiClient.voteService().getVote(voteId), new VoteLoadCallback());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vote, menu);

        this.menu = menu;

        if(vote != null && vote.voted != null) {
            menu.getItem(0).setTitle("已投票");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch(id) {
            case R.id.action_vote:
                submitVote();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void bindHeader() {
        ImageView head = headerView.findViewById(R.id.head);

        Glide.with(this).load(vote.user.faceUrl).into(head);

        TextView userId = headerView.findViewById(R.id.user_id);
        TextView replyNum = headerView.findViewById(R.id.reply_num);
        TextView lastUpdateTime = headerView.findViewById(R.id.last_update_time);

        userId.setText(vote.user.id);
        // Header counts come from the vote as last passed in or loaded; bindHeader runs again
        // after each load to refresh them.
        replyNum.setText(vote.userCount + "人参与");
        lastUpdateTime.setText(PostFormatter.relativeTime(vote.startTime) + "发起投票");

    }

    private void submitVote() {
        // Nothing to vote on while the vote is still loading.
        if(vote == null) {
            return;
        }

        if(vote.voted != null) {
            showMessage("您已经进行过投票");
            return;
        }

        if(selectedOptions.isEmpty()) {
            showMessage("请选择一个选项");
            return;
        }

        // A single-choice vote sends only the first selected viid; toggleOption clears the list on
        // every single-choice tap, so it holds at most one. Other votes copy the list into an int
        // array, e.g. [3, 7] becomes {3, 7}.
        if(vote.type == Vote.TYPE_SINGLE_CHOICE) {
            ApiClient.enqueue(ApiClient.voteService()
                    .submitVote(vote.vid, selectedOptions.get(0)),
                    new VoteSubmitCallback());
        } else {
            int[] options = new int[selectedOptions.size()];
            for(int i = 0; i < selectedOptions.size(); i ++) {
                options[i] = selectedOptions.get(i);
            }

            ApiClient.enqueue(ApiClient.voteService().submitVotes(vote.vid, options),
                    new VoteSubmitCallback());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole vote is saved so that recreation does not need the intent or a network round
        // trip to rebuild it, and the id for a vote that has not loaded yet.
        outState.putString("vote", new Gson().toJson(vote));
        // A vote that has not loaded is saved as the JSON null, which Gson reads back as null, so
        // recreation then falls back to this id.
        outState.putInt("vid", voteId);
        super.onSaveInstanceState(outState);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the header view, so list position 1 maps to option index 0.
            optionAdapter.toggleOption(position - 1);
        }
    };
}
