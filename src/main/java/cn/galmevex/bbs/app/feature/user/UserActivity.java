/*
 * Profile screen for one user, started either with only a user id (start_mode 0) or with a full
 * User serialized as JSON (start_mode 1). onCreate reads that mode from the intent, or from the
 * bundle written by onSaveInstanceState. It binds whatever user data it already has, then always
 * requests the user again and rebinds when the request succeeds. refreshFollowMenu turns the
 * active account and the user's isFan/isFollow flags into a FollowState. The options menu reads
 * that state's label and the list adapter reads its status text. Follow actions show a loading
 * dialog, call the follow service, and reload the user on success or failure, which refreshes the
 * menu and the list.
 */
package cn.galmevex.bbs.app.feature.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.mail.MailActivity;
import cn.galmevex.bbs.common.util.StatusBarUtils;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class UserActivity extends BaseActivity {

    /**
     * Package-private so UserInfoAdapter can read statusText; stays null until refreshFollowMenu
     * runs with a logged-in account and a loaded user.
     */
    FollowState followState;
    private String userId;
    private User user;

    private UserInfoAdapter adapter;
    private HeaderViews views;
    /**
     * Bound once here and reattached to the list on every bind.
     */
    private AdapterView.OnItemClickListener itemClickListener = this::openLinkOnClick;

    /**
     * Returns a color resource id: missing gender or "n" gives the unknown color, "f" gives pink,
     * and any other value gives indigo.
     */
    private int getGenderColor(User user) {
        if (user == null || user.gender == null || user.gender.equals("n")) {
            return R.color.userIdUnknown;
        }

        if (user.gender.equals("f")) {
            return R.color.md_pink_500;
        }

        return R.color.md_indigo_500;
    }

    /**
     * Passing the whole user lets the header be filled before the network request returns.
     */
    public static void startWithUser(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("start_mode", 1);
        intent.putExtra("user", new Gson().toJson(user));
        context.startActivity(intent);
    }

    /**
     * With only an id, the header stays empty until getUser succeeds.
     */
    public static void startWithUid(Context context, String userId) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("start_mode", 0);
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    private void openLinkOnClick(AdapterView<?> parent, View view, int position, long id) {
        UserInfoAdapter.ItemViewHolder holder = (UserInfoAdapter.ItemViewHolder) view.getTag();
        if (holder.contentView != null && String.valueOf(holder.contentView.getText()).startsWith("http")) {
            String text = holder.contentView.getText().toString();
            if (text.startsWith("https://") || text.startsWith("http://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Uses the same gender mapping as getGenderColor, returning a neutral, female or male pronoun
     * for the status text.
     */
    private String getPronoun(User user) {
        if (user == null || user.gender == null || user.gender.equals("n")) {
            return "TA";
        }

        if (user.gender.equals("f")) {
            return "她";
        }

        return "他";
    }

    /**
     * Does nothing while user is null, which is the case in id mode until the request returns.
     */
    private void bindUserInfo() {
        if (user != null) {
            Glide.with(this)
                    .load(user.faceUrl)
                    .into(views.headView);
            Glide.with(this)
                    .load(user.faceUrl)
                    .into(views.headBgView);

            views.headFloatView.setBackgroundResource(getGenderColor(user));
            views.usernameView.setText(user.username);
            views.postNumView.setText(String.valueOf(user.postCount));
            views.followNumView.setText(String.valueOf(user.followNum));
            views.fansNumView.setText(String.valueOf(user.fansNum));
            // Must run before adapter.bindUser, because the adapter copies followState.statusText
            // into its rows.
            refreshFollowMenu();
            adapter.bindUser(user);
            views.listView.setAdapter(adapter);
            views.listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * followState changes only when someone is logged in and the user is loaded; otherwise the
     * previous state, possibly null, is kept.
     */
    private void refreshFollowMenu() {
        Account account = App.getInstance().getAccountManager().getActiveAccount();
        if (account != null && account.username != null && user != null) {
            if (followState == null) {
                followState = new FollowState();
            }

            // On one's own profile the account name equals the user id, so the follow item is
            // hidden.
            if (account.username.equals(user.id)) {
                followState.hidden = true;
            } else if (user.isFan && user.isFollow) {
                followState.hidden = false;
                followState.actionText = "取消关注";
                followState.statusText = "互相关注";
                followState.action = this::unfollowMutual;
            } else if (user.isFan && !user.isFollow) {
                followState.hidden = false;
                followState.actionText = "关注用户";
                followState.statusText = "未关注";
                followState.statusText = getPronoun(user) + "关注了你";
                followState.action = this::followBackUser;
            } else if (user.isFollow) {
                followState.hidden = false;
                followState.actionText = "取消关注";
                followState.statusText = "你关注了" + getPronoun(user);
                followState.action = this::unfollowUser;
            } else {
                followState.hidden = false;
                followState.actionText = "关注用户";
                followState.statusText = "未关注";
                followState.action = this::followUser;
            }
        }
        // Runs even when nothing changed, so onPrepareOptionsMenu re-reads the current state.
        invalidateOptionsMenu();
    }

    /**
     * These four actions read user.id; they are only installed as followState.action once user is
     * non-null.
     */
    private void followUser() {
        ApiClient.enqueue(ApiClient.getFollowService().follow(user.id), new FollowCallback("关注成功"));
    }

    private void unfollowUser() {
        ApiClient.enqueue(ApiClient.getFollowService().unfollow(user.id), new FollowCallback("取消关注成功"));
    }

    /**
     * Same request as followUser; only the branch that picks it differs.
     */
    private void followBackUser() {
        ApiClient.enqueue(ApiClient.getFollowService().follow(user.id), new FollowCallback("关注成功"));
    }

    /**
     * Same request as unfollowUser, picked for the mutual case.
     */
    private void unfollowMutual() {
        ApiClient.enqueue(ApiClient.getFollowService().unfollow(user.id), new FollowCallback("取消关注成功"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // A null bundle means a fresh start, so the intent is read; otherwise the values written
        // by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            int startMode = getIntent().getIntExtra("start_mode", -1);
            if (startMode == 0) {
                userId = getIntent().getStringExtra("uid");
            } else {
                String userJson = getIntent().getStringExtra("user");
                user = new Gson().fromJson(userJson, User.class);
                userId = user.id;
            }
        } else {
            int startMode = savedInstanceState.getInt("start_mode", -1);
            if (startMode == 0) {
                userId = savedInstanceState.getString("uid");
            } else {
                String userJson = savedInstanceState.getString("user");
                user = new Gson().fromJson(userJson, User.class);
                userId = user.id;
            }
        }

        initViews();
        StatusBarUtils.makeStatusBarTransparent(this);
        StatusBarUtils.applyStatusBarPadding(toolbar);
        setElevation(-1);
        findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);

        // The id is the title until any user data exists.
        showTitle(userId);

        adapter = new UserInfoAdapter(this);

        views = new HeaderViews();
        views.headView = (ImageView) findViewById(R.id.head);
        views.headBgView = (ImageView) findViewById(R.id.head_bg);
        views.headFloatView = (ImageView) findViewById(R.id.head_float);
        views.usernameView = (TextView) findViewById(R.id.username);
        views.postNumView = (TextView) findViewById(R.id.post_num);
        views.followNumView = (TextView) findViewById(R.id.follow_num);
        views.fansNumView = (TextView) findViewById(R.id.fans_num);
        views.listView = (ListView) findViewById(R.id.listView);

        // Shows the intent's user data first, then replaces it with fresh data from the server.
        bindUserInfo();
        ApiClient.enqueue(ApiClient.userService().getUser(userId), new UserLoadCallback());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_mail) {
            // user can still be null here when the screen was started by id and the request has
            // not returned.
            MailActivity.start(activity, user);
        } else if (id == R.id.action_follow && followState != null && followState.action != null) {
            // The dialog is dismissed by FollowCallback on either outcome.
            loadingDialog.show();
            followState.action.run();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While followState is null, the follow item keeps its inflated appearance.
        if (followState != null) {
            MenuItem item = menu.findItem(R.id.action_follow);
            if (followState.hidden) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
                item.setTitle(followState.actionText);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Once a user is loaded, the full JSON is saved so a restored screen can show it without
        // waiting on the network.
        if (user != null) {
            outState.putInt("start_mode", 1);
            outState.putString("user", new Gson().toJson(user));
        } else {
            outState.putInt("start_mode", 0);
            outState.putString("uid", userId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shared menu and list state: hidden is set for one's own profile, otherwise actionText is the
     * menu title and action is the request to run.
     */
    class FollowState {
        String actionText;
        Runnable action;
        String statusText;
        boolean hidden = false;
    }

    private class HeaderViews {
        ImageView headView;
        ImageView headBgView;
        ImageView headFloatView;
        TextView usernameView;
        TextView postNumView;
        TextView followNumView;
        TextView fansNumView;
        ListView listView;
    }

    private class UserLoadCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            // A not-logged-in error with nothing to display closes the screen; any other failure
            // keeps the existing data and shows the error.
            if (e.isNotLoggedIn() && user == null) {
                showToastError(e);
                finish();
            } else {
                showError(e);
            }
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Replacing user and rebinding recomputes the follow state, the menu and the list
            // rows.
            user = result.parseFirst(User.class);
            bindUserInfo();
        }
    }

    /**
     * message is shown only on success. Both outcomes reload the user so the follow flags and the
     * menu match the server.
     */
    private class FollowCallback implements ApiClient.ApiCallback {
        private String message;

        private FollowCallback(String message) {
            this.message = message;
        }

        @Override
        public void onFailure(ApiException e) {
            loadingDialog.dismiss();
            showError(e);
            ApiClient.enqueue(ApiClient.userService().getUser(userId), new UserActivity.UserLoadCallback());
        }

        @Override
        public void onSuccess(BYRResult result) {
            loadingDialog.dismiss();
            showMessage(message);
            ApiClient.enqueue(ApiClient.userService().getUser(userId), new UserActivity.UserLoadCallback());
        }
    }
}
