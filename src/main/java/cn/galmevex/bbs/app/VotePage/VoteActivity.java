/*
 * Shows one vote as a header above a list of its options and lets the user submit the chosen
 * options from the menu. It is launched either with the whole vote as JSON or with only its id.
 * onCreate reads both from the intent, or from the saved state after recreation, and starts a
 * VoteLoadTask with the vote's own vid or with that id. selectedOptions is turned into an int
 * array for VoteSubmitTask, and onSaveInstanceState writes the vote and id back under the same
 * keys onCreate reads.
 */
package cn.galmevex.bbs.app.VotePage;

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
import cn.galmevex.bbs.app.Utils.SDK.model.Vote;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.common.format.TimeFormat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends BaseActivity {

    Vote vote;
    Menu menu;
    ListView listView;
    VoteOptionAdapter optionAdapter;
    private View headerView;
    /**
     * Id passed by startById; it is 0 when the activity was started with a full vote instead.
     */
    private int voteId;

    /**
     * Option values to submit, sent in list order.
     */
    List<Integer> selectedOptions = new ArrayList<>();
    AdapterView.OnItemClickListener optionClickListener = new VoteOptionClickListener(this);

    public static void startById(Context context, int vid) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    public static void startWithVote(Context context, Vote vote) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra("vote", new Gson().toJson(vote));
        context.startActivity(intent);
    }

    /**
     * Needs headerView inflated and vote non-null, so it can only run after onCreate has set up
     * the list; Glide loads the avatar URL into the image.
     */
    final void bindVoteHeader() {
        ImageView avatarView = (ImageView) headerView.findViewById(R.id.vote_user_avatar);
        Glide.with(this).load(vote.getUser().getFace_url()).into(avatarView);

        TextView authorView = (TextView) headerView.findViewById(R.id.vote_user_name);
        TextView countView = (TextView) headerView.findViewById(R.id.vote_count);
        TextView startView = (TextView) headerView.findViewById(R.id.vote_start_time);

        authorView.setText(vote.getUser().getId());
        // The participant count is followed by a fixed participants label, and the start time goes
        // through TimeFormat before a fixed suffix.
        countView.setText(vote.getUser_count() + "人参与");
        startView.setText(TimeFormat.format(vote.getStart()) + "发起投票");
    }

    private void submitVote() {
        // Nothing to vote on while the vote is still loading. A non-null voted field means this
        // user already voted, so nothing is sent.
        if (vote == null) {
            return;
        } else if (vote.getVoted() != null) {
            showToast("您已经进行过投票");
        } else if (selectedOptions.isEmpty()) {
            showToast("请选择一个选项");
        } else {
            // Selections are unboxed into an array that is handed to the task as its parameters,
            // so [2, 5] becomes {2, 5}.
            int[] options = new int[selectedOptions.size()];
            for (int i = 0; i < selectedOptions.size(); i++) {
                options[i] = selectedOptions.get(i);
            }

            new VoteSubmitTask(this).execute(options);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);

        // A fresh launch carries at most one of the two extras: a missing vote string makes Gson
        // return null, and a missing vid defaults to 0.
        if (savedInstanceState == null) {
            String voteJson = getIntent().getStringExtra("vote");
            vote = new Gson().fromJson(voteJson, Vote.class);
            voteId = getIntent().getIntExtra("vid", 0);
        } else {
            // The vote JSON and the id are restored, so a vote still loading by id is loaded again.
            String voteJson = savedInstanceState.getString("vote");
            vote = new Gson().fromJson(voteJson, Vote.class);
            voteId = savedInstanceState.getInt("vid", 0);
        }

        initViews();
        listView = (ListView) findViewById(R.id.vote_list);
        // The header is attached before setAdapter, which older ListView versions require.
        headerView = getLayoutInflater().inflate(R.layout.list_header_vote, null, false);
        listView.addHeaderView(headerView);

        optionAdapter = new VoteOptionAdapter(this);
        listView.setAdapter(optionAdapter);

        // With a vote in hand, the title and header show at once and a fresh copy is loaded by its
        // vid; otherwise only the id is known.
        if (vote != null) {
            setToolbarTitle(vote.getTitle());
            new VoteLoadTask(this).execute(vote.getVid());
            bindVoteHeader();
        } else {
            new VoteLoadTask(this).execute(voteId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vote, menu);
        this.menu = menu;
        // Item 0 is relabelled as already voted when the vote says so.
        if (vote != null && vote.getVoted() != null) {
            menu.getItem(0).setTitle("已投票");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_item_vote) {
            submitVote();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null vote is stored as the JSON null, which Gson reads back as null.
        outState.putString("vote", new Gson().toJson(vote));
        outState.putInt("vid", voteId);
        super.onSaveInstanceState(outState);
    }
}
