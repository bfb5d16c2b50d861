/*
 * Lists the users the current user follows, with one unpaged load. loadFollows runs on create and
 * on pull-to-refresh, and FollowCallback stores the result in the package-visible users field that
 * FollowAdapter reads directly. followCallback is handed to every row's FollowButton; it keeps the
 * loading dialog up while a follow request runs and shows the error when the request fails.
 */
package cn.galmevex.bbs.app.feature.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.FollowInfo;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.paging.listview.PagingListView;

import java.util.List;

public class FollowActivity extends BaseActivity {
    private FollowAdapter adapter;
    /**
     * Shared with FollowAdapter. It stays null until the first successful load, and the adapter
     * then reports zero rows.
     */
    List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initViews();

        refreshLayout.setOnRefreshListener(() -> loadFollows());

        listView = (PagingListView) findViewById(R.id.listView);

        adapter = new FollowAdapter(this);
        listView.setAdapter(adapter);

        // There is a single load and no next page, so paging stays off and the paging listener is
        // empty.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(FollowActivity::onLoadMoreEmpty);
        listView.setOnItemClickListener(this::onItemClick);

        toolbar.setOnClickListener(FollowActivity::ignoreToolbarClick);

        loadFollows();
    }

    private PagingListView listView;

    // the list is not paged
    private static void onLoadMoreEmpty() { }

    private void loadFollows() {
        refreshLayout.setRefreshing(true);

        ApiClient.enqueue(ApiClient.getFollowService().getFollowings(), new FollowCallback());
    }

    private static void ignoreToolbarClick(View v) {
        // do nothing
    }

    private void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions past the adapter's rows are ignored, so users.get never sees an index beyond
        // the list.
        if (pos >= adapter.getCount()) return;
        // open the user's page
        UserActivity.startWithUid(activity, users.get(pos).id);
    }

    FollowButton.Callback followCallback = new FollowButton.Callback() {
        @Override
        public void onRequestStart() {
            loadingDialog.show();
        }

        @Override
        public void onFollowChanged(boolean targetFollowSuccess) {
            // FollowButton rebinds its row before calling this, so closing the dialog is all that
            // is left.
            loadingDialog.dismiss();
        }

        @Override
        public void onFollowError(boolean targetFollow, ApiException e) {
            loadingDialog.dismiss();
            showError(e);
        }
    };

    private class FollowCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException e) {
            refreshLayout.setRefreshing(false);
            showError(e);
        }

        @Override
        public void onSuccess(BYRResult result) {
            refreshLayout.setRefreshing(false);
            FollowInfo info = result.parseFirst(FollowInfo.class);
            // Each answer replaces the list whole, so a pull-to-refresh drops users who are no
            // longer followed.
            users = info.users;
            adapter.notifyDataSetChanged();
            // The animation plays on each successful load, including refreshes.
            listView.startAnimation(enterAnimation);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FollowActivity.class);
        context.startActivity(intent);
    }
}
