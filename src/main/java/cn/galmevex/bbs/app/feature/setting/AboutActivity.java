/*
 * Shows the app version and a fixed list of team members, whose profiles come from the local cache
 * first and from the server when a stored timestamp is stale. onCreate builds the list and fills
 * it from the cache. onResume then checks the timestamp and, if it is stale, fetches every listed
 * user in one batched request, writing the results into the shared users array, the cache and the
 * adapter. The users array is indexed the same way as userIds, and the adapter and the click
 * handler both rely on that order.
 */
package cn.galmevex.bbs.app.feature.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.UserDao;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

public class AboutActivity extends BaseActivity {

    /**
     * The order matters: it must match the adapter's own id list and the order of the batched
     * requests, because results are read back by index.
     */
    private String[] userIds = new String[] {"dev_alpha", "dev_bravo", "designer_c", "backend_d", "backend_e"};

    /**
     * Slots stay null until a cached or fetched user is available for that index.
     */
    private User[] users = new User[userIds.length];

    private AboutAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        // A null slot means no profile is loaded yet, so the user page is opened by id alone.
        if (users[position] == null) {
            String userId = userIds[position];
            UserActivity.startWithUid(activity, userId);
        } else {
            UserActivity.startWithUser(activity, users[position]);
        }
    }

    private void loadUsers() {
        for (int i = 0; i < userIds.length; i++) {
            User user = UserDao.loadUser(userIds[i]);
            // 如果一个用户的信息没有缓存，则刷新所有用户信息
            if (user == null) {
                // Clearing the timestamp makes the staleness check in onResume, which runs after
                // onCreate, fetch every user on this same launch.
                UpdateTimestamps.clearTimestamp("last_update_about_time");
            }
            users[i] = user;
        }
        adapter.setUsers(users);
    }

    private String buildVersionText() {
        String versionName = null;
        String versionCode = null;
        try {
            // If the lookup throws, both fields stay null and the text shows null in their place.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode + "";
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // No space separates Build from the code, so a versionCode of 7 ends the text with Build7.
        return "Android 客户端 " + versionName + " Build" + versionCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        setElevation(-1);

        ListView listView = (ListView)findViewById(R.id.list);
        adapter = new AboutAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::handleItemClick);

        TextView versionView = (TextView)findViewById(R.id.version);
        versionView.setText(buildVersionText());

        loadUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The key is shared with loadUsers and the callback; the second argument is the threshold
        // handed to the timestamp helper.
        if (UpdateTimestamps.isStale("last_update_about_time", 86400)) {
            ApiClient apiClient = ApiClient.getInstance();
            for (String userId : userIds) {
                // Requests are added in userIds order and sent together by the single enqueue
                // below.
                apiClient.with(ApiClient.userService().getUser(userId));
            }
            apiClient.enqueue(new UsersCallback());
        }
    }

    private class UsersCallback implements ApiClient.ApiCallback {

        /**
         * On failure nothing changes: the cached users stay shown and the timestamp is not marked.
         */
        @Override
        public void onFailure(ApiException error) {
        }

        @Override
        public void onSuccess(BYRResult result) {
            for (int i = 0; i < userIds.length; i++) {
                // Result i answers request i, so it belongs to userIds[i].
                User user = result.parseAt(i, User.class);
                users[i] = user;
                UserDao.saveUserAsync(user);
            }
            // Marked only after the loop, so the next staleness check measures from this completed
            // fetch.
            UpdateTimestamps.markUpdated("last_update_about_time");
            adapter.setUsers(users);
        }
    }
}
