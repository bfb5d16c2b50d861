/*
 * Screen for searching sections and boards and looking up users while typing. Edits in the search
 * box pass through DebouncedTextWatcher into SearchAdapter.updateQuery and, when non-empty, into a
 * search request whose result goes back to the adapter through setSearchResults. Tapping the user
 * row fetches that user and opens their page. Opening the user row or a result records the typed
 * text as search history, and the adapter then reloads history.
 */
package cn.galmevex.bbs.app.feature.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.cache.SearchHistoryDao;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Search;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

public class SearchActivity extends BaseActivity {

    private EditText searchBox;
    private SearchAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows the loading dialog that UserCallback dismisses on either outcome, records the typed
     * name in search history, and requests the user with that exact text.
     */
    private void lookUpUser(View button) {
        loadingDialog.show();
        String username = searchBox.getText().toString();
        SearchHistoryDao.addSearchHistoryAsync(username);
        adapter.loadHistory();
        ApiClient.enqueue(ApiClient.userService().getUser(username), new UserCallback());
    }

    private void onCloseClicked(View v) {
        if (clearSearchBox()) {
            finish();
        }
    }

    /**
     * Returns true only when the box was already empty; a non-empty box is cleared instead, so
     * back or close needs a second press to leave the screen.
     */
    private boolean clearSearchBox() {
        if (!TextUtils.isEmpty(searchBox.getText().toString())) {
            searchBox.setText("");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (clearSearchBox()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 and gives dark status bar icons over
        // the white bar set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchBox = (EditText) findViewById(R.id.search_box);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this::onCloseClicked);

        final ListView listView = (ListView) findViewById(R.id.list);
        adapter = new SearchAdapter(this);
        listView.setAdapter(adapter);

        snackView = listView;

        searchBox.addTextChangedListener(new DebouncedTextWatcher(searchBox) {
            @Override
            public void onQueryChanged(CharSequence query) {
                // Switches the adapter's view state first so the list changes layout at once;
                // results for a non-empty query arrive later through SearchResultCallback.
                adapter.updateQuery(query);
                // do search here
                if (!query.toString().isEmpty()) {
                    if (ApiClient.searchService().search(String.valueOf(query)) == null)
                        return;
                    else ApiClient.enqueue(ApiClient.searchService().search(String.valueOf(query)), new SearchResultCallback());
                }
            }
        });

        adapter.setItemListener(new SearchAdapter.OnItemActionListener() {
            @Override
            public void onItemSelected() {
                // Called when a section or board row is opened, so the text that led there is
                // saved as history.
                SearchHistoryDao.addSearchHistoryAsync(searchBox.getText().toString());
                adapter.loadHistory();
            }

            @Override
            public void onHistorySelected(String query) {
                // Setting the text fires the debounced watcher, which reruns the query; the cursor
                // is then moved to the end.
                searchBox.setText(query);
                searchBox.setSelection(searchBox.length());
            }
        });

        adapter.setUserClickListener(this::lookUpUser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both histories each time the screen returns to the foreground, in addition to
        // the load the adapter starts in its constructor.
        adapter.loadHistory();
    }

    private class UserCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException ex) {
            loadingDialog.dismiss();
            showError(ex);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // Uses the first User parsed from the result, and dismisses the dialog before opening
            // the user screen.
            User user = result.parseFirst(User.class);
            loadingDialog.dismiss();
            UserActivity.startWithUser(activity, user);
        }
    }

    private class SearchResultCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException ex) {
            // Searches show no loading dialog, so a failure only reports the error.
            showError(ex);
        }

        @Override
        public void onSuccess(BYRResult result) {
            Search search = result.parseFirst(Search.class);
            // Board entries are filled from the app's board config before the adapter shows them.
            App.getInstance().getBoardConfig().fillBoardInfo(search.boards);
            adapter.setSearchResults(search.sections, search.boards);
        }
    }
}
