/*
 * Wires the main screen's navigation drawer: the user header, the collapsible account list, and
 * the focus, collect and fans entries of DrawerFragment. The constructor runs the init steps in a
 * fixed order and may queue a user fetch. LoadUserCallback and SwitchAccountCallback both feed
 * updateUserInfo, which refreshes the header, caches the user, updates the account score and
 * stamps the update time. Switching accounts swaps the ApiClient token before the fetch and puts
 * the active account's token back if the fetch fails. On success it marks the new account active
 * and posts a RefreshEvent. onEvent only receives AccountAddedEvent while this object is
 * registered with EventBus.
 */
package cn.galmevex.bbs.app.feature.main.drawer;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.UserDao;
import cn.galmevex.bbs.app.notify.util.RefreshEvent;
import cn.galmevex.bbs.app.notify.util.AccountAddedEvent;
import cn.galmevex.bbs.app.feature.collection.CollectionActivity;
import cn.galmevex.bbs.app.feature.follow.FansActivity;
import cn.galmevex.bbs.app.feature.follow.FollowActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.setting.accounts.AccountActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.ui.dialog.ProgressDialog;
import cn.galmevex.bbs.common.util.ViewUtils;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class DrawerController {

    private MainActivity activity;
    private App app;

    private DrawerLayout drawerLayout;

    private ImageView backgroundView;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView idText;
    /**
     * The last user shown in the header, null until the cache or a fetch supplies one; the avatar
     * click reads this field when the tap happens.
     */
    private User user;

    private AccountAdapter accountAdapter;

    private Animation expandAnimation;
    private Animation collapseAnimation;
    /**
     * Flipped by toggleAccounts and read by the drawer-closed listener.
     */
    private boolean accountsExpanded = false;
    private View moreLayout;

    /**
     * Shared by every account switch; it is shown when a switch starts and dismissed on either
     * SwitchAccountCallback outcome.
     */
    private AlertDialog loadingDialog;

    public DrawerController(MainActivity activity) {
        this.activity = activity;
        this.app = App.getInstance();

        expandAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrow_revert_up);
        collapseAnimation = AnimationUtils.loadAnimation(activity, R.anim.arrow_revert_down);

        loadingDialog = new ProgressDialog(activity);

        initUserHeader();
        initAccountList();
        initNavigation();
        // Must come after initNavigation, because it searches drawerLayout, which initNavigation
        // assigns.
        applyStatusBarPadding();

        // 6 * 3600 is 21600 in whatever unit isStale uses. This fetch is queued alongside any
        // fetch that initUserHeader queued on a cache miss.
        if (UpdateTimestamps.isStale("last_update_user_time", 6 * 3600)) {
            String username = app.getAccountManager().getActiveAccount().username;
            ApiClient.enqueue(ApiClient.userService().getUser(username), new LoadUserCallback());
        }
    }

    private void initUserHeader() {
        avatarView = (CircleImageView) activity.findViewById(R.id.image_headPic);
        backgroundView = (ImageView) activity.findViewById(R.id.nav_bg);
        idText = (TextView) activity.findViewById(R.id.tv_userid);
        nameText = (TextView) activity.findViewById(R.id.tv_username);

        String username = app.getAccountManager().getActiveAccount().username;
        // A cached user fills the header at once; otherwise the header keeps its layout defaults
        // until LoadUserCallback succeeds.
        user = UserDao.loadUser(username);
        if (user != null) {
            com.bumptech.glide.Glide.with(activity).load(user.faceUrl).into(avatarView);
            com.bumptech.glide.Glide.with(activity).load(user.faceUrl).into(backgroundView);
            idText.setText(user.id);
            nameText.setText(user.username);
        } else {
            ApiClient.enqueue(ApiClient.userService().getUser(username), new LoadUserCallback());
        }

        // The avatar opens the user shown last, from the cache or from updateUserInfo.
        avatarView.setOnClickListener(v -> openUserProfile(user, v));
    }

    private void initAccountList() {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.accounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter reads the manager live, so refreshAccounts or an AccountAddedEvent only has
        // to notify it.
        accountAdapter = new AccountAdapter(activity, app.getAccountManager());
        accountAdapter.setOnItemClickListener(new AccountItemClickListener());
        recyclerView.setAdapter(accountAdapter);

        moreLayout = activity.findViewById(R.id.ic_more_layout);
        ImageView moreIcon = (ImageView) moreLayout.findViewById(R.id.ic_more);
        // moreIcon and recyclerView are captured here so toggleAccounts can animate the arrow and
        // show or hide the list.
        moreLayout.setOnClickListener(v -> toggleAccounts(moreIcon, recyclerView, v));
    }

    private static void ignoreClick(View v) {
        // Swallows clicks on the drawer view.
    }

    private void initNavigation() {
        DrawerFragment drawerFragment = (DrawerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // setUp reads the fragment's activity field, so the fragment must already be attached
        // here.
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Collapsing through performClick reuses toggleAccounts, so the arrow, the flag
                // and the list visibility stay in step and the list starts hidden the next time
                // the drawer opens.
                if (accountsExpanded) {
                    moreLayout.performClick();
                }
            }
        });

        // When getView() returns null, the focus, collect and fans entries below are left unwired.
        View listHeader = drawerFragment.getView();
        if (listHeader == null) {
            return;
        }
        listHeader.setOnClickListener(DrawerController::ignoreClick);
        LinearLayout secFocus = (LinearLayout) listHeader.findViewById(R.id.sec_focus);
        LinearLayout secCollect = (LinearLayout) listHeader.findViewById(R.id.sec_collect);
        LinearLayout secFans = (LinearLayout) listHeader.findViewById(R.id.sec_fans);

        secFocus.setOnClickListener(this::openFollow);
        secFans.setOnClickListener(this::openFans);
        secCollect.setOnClickListener(this::openCollections);

        Resources resources = activity.getResources();
        ((TextView) secFocus.findViewById(R.id.text)).setText(resources.getString(R.string.navi_focus));
        ((TextView) secCollect.findViewById(R.id.text)).setText(resources.getString(R.string.navi_collect));
        ((TextView) secFans.findViewById(R.id.text)).setText(resources.getString(R.string.navi_fans));

        ((ImageView) secFocus.findViewById(R.id.icon)).setImageResource(R.mipmap.ic_drawer_heart);
        ((ImageView) secCollect.findViewById(R.id.icon)).setImageResource(R.mipmap.ic_drawer_star);
        ((ImageView) secFans.findViewById(R.id.icon)).setImageResource(R.mipmap.ic_drawer_people);
    }

    public boolean isDrawerOpen() {
        // Checks the start-side drawer only, the same side DrawerFragment puts its shadow on.
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    private void applyStatusBarPadding() {
        View header = drawerLayout.findViewById(R.id.nav_top);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Adds the status bar height once to the header height and once to the avatar's top margin
        // so both clear the status bar. Each call adds it again, which is why this runs only once,
        // from the constructor.
        params.height += ViewUtils.getStatusBarHeight(activity);
        header.setLayoutParams(params);

        View headPic = drawerLayout.findViewById(R.id.image_headPic) ;
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headPic.getLayoutParams();
        headParams.setMargins(headParams.leftMargin,
                headParams.topMargin + ViewUtils.getStatusBarHeight(activity),
                headParams.rightMargin,
                headParams.bottomMargin);
        headPic.setLayoutParams(headParams);
    }

    private void openUserProfile(User user, View v) {
        if (user != null) {
            UserActivity.startWithUser(activity, user);
        }
    }

    private void openFollow(View v) {
        FollowActivity.start(activity);
    }

    private void openFans(View v) {
        FansActivity.start(activity);
    }

    private void openCollections(View v) {
        CollectionActivity.start(activity);
    }

    /**
     * Example: starting collapsed, the first click plays expandAnimation, sets the flag to true
     * and makes the list VISIBLE. The next click reverses all three and uses GONE so the list
     * takes no space.
     */
    private void toggleAccounts(ImageView moreIcon, RecyclerView recyclerView, View v) {
        if (accountsExpanded) {
            moreIcon.startAnimation(collapseAnimation);
            accountsExpanded = false;
        } else {
            moreIcon.startAnimation(expandAnimation);
            accountsExpanded = true;
        }
        recyclerView.setVisibility(accountsExpanded ? View.VISIBLE : View.GONE);
    }

    private class AccountItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Account> accounts = App.getInstance().getAccountManager().getAccounts();
            // A position equal to the account count is the adapter's trailing edit row; for
            // example, with 2 accounts, position 2 opens AccountActivity.
            if (position == accounts.size()) {
                AccountActivity.start(activity);
                return;
            }
            Account account = accounts.get(position);
            // Tapping the account that is already active starts no fetch and shows no dialog.
            if (account.isActive) {
                return;
            }

            loadingDialog.show();
            // The token is switched before the request so that getUser is called as the chosen
            // account; SwitchAccountCallback restores the active token if the request fails.
            ApiClient.setToken(account.token);
            ApiClient.enqueue(ApiClient.userService().getUser(account.username),
                    new SwitchAccountCallback(account));
        }
    }

    @Subscribe
    public void onEvent(AccountAddedEvent event) {
        // Rebinding picks up the added account directly from AccountManager.
        accountAdapter.notifyDataSetChanged();
    }

    public void refreshAccounts() {
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by both callbacks. It stores the user for the avatar click, saves it through UserDao,
     * passes it to updateAccountScore, and stamps the time that the constructor's isStale check
     * reads.
     */
    private void updateUserInfo(User user) {
        this.user = user;
        com.bumptech.glide.Glide.with(activity).load(user.faceUrl).into(avatarView);
        com.bumptech.glide.Glide.with(activity).load(user.faceUrl).into(backgroundView);
        idText.setText(user.id);
        nameText.setText(user.username);

        UserDao.saveUserAsync(user);

        app.getAccountManager().updateAccountScore(user);

        UpdateTimestamps.markUpdated("last_update_user_time");
    }

    private class LoadUserCallback implements ApiClient.ApiCallback {

        @Override
        public void onFailure(ApiException exception) {
            exception.printStackTrace();
            // On error code 1703 the active account is cleared and MainActivity finishes; any
            // other failure is only printed.
            if (exception.getCode() == 1703) {
                activity.showToast("授权已过期，请重新登陆");
                app.getAccountManager().setActiveAccount(null);
                activity.finish();
            }
        }

        @Override
        public void onSuccess(BYRResult result) {
            User user = result.parseFirst(User.class);
            updateUserInfo(user);
        }
    }

    private class SwitchAccountCallback implements ApiClient.ApiCallback {

        private Account account;

        SwitchAccountCallback(Account account) {
            this.account = account;
        }

        @Override
        public void onFailure(ApiException exception) {
            activity.showError(exception);
            // Restores the token of the account that is still active, undoing the setToken done
            // before the request.
            ApiClient.setToken(app.getAccountManager().getActiveAccount().token);
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(BYRResult result) {
            User user = result.parseFirst(User.class);
            updateUserInfo(user);

            accountAdapter.notifyDataSetChanged();

            // Marks the new account active, resets every update timestamp and posts a RefreshEvent
            // on the default EventBus so that subscribers reload for this account.
            app.getAccountManager().setActiveAccount(account.username);
            UpdateTimestamps.resetAll();
            org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());

            // Dismissed last, after the header and account state have been updated.
            loadingDialog.dismiss();
        }
    }
}
