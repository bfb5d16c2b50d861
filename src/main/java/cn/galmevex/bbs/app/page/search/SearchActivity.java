/*
 * Hosts the search screen, which has a text field with a clear icon above a list backed by
 * SearchAdapter. onCreate wires the input, item and history listeners to this activity, and
 * onResume calls adapter.refresh each time the screen comes back. Back presses go through
 * clearSearchInput, so a non-empty query is cleared before the activity is allowed to close.
 */
package cn.galmevex.bbs.app.page.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.UI.Views.DialogUtils;
import cn.galmevex.bbs.app.base.BaseActivity;

public class SearchActivity extends BaseActivity {

  SearchAdapter adapter;
  EditText searchInput;
  AlertDialog loadingDialog;

  public static void start(Context context) {
    Intent intent = new Intent(context, SearchActivity.class);
    context.startActivity(intent);
  }

  // Returns true when the input was already empty, false when it has just been cleared.
  final boolean clearSearchInput() {
    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
      searchInput.setText("");
      return false;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // With text "abc", the first Back clears the field and is consumed. A second Back finds the
    // field empty and passes on to the default handling, which closes the screen.
    if (clearSearchInput()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.av_search);

    loadingDialog = DialogUtils.createLoadingDialog(activity);
    searchInput = (EditText) findViewById(R.id.search_input);

    ImageView clearIndicator = (ImageView) findViewById(R.id.search_clear);
    clearIndicator.setOnClickListener(new ClearClickListener(SearchActivity.this));

    ListView listView = (ListView) findViewById(R.id.content);
    adapter = new SearchAdapter(this);
    listView.setAdapter(adapter);
    scrollableView = listView;

    final SearchActivity ctx = this;
    // The watcher and both adapter listeners receive this activity, so they can reach its
    // package-private fields such as adapter, searchInput and loadingDialog.
    searchInput.addTextChangedListener(new SearchTextWatcher(ctx, searchInput));
    adapter.setOnItemListener(new SearchItemListener(ctx));
    adapter.setOnHistoryListener(new SearchHistoryListener(ctx));
  }

  @Override
  protected void onResume() {
    super.onResume();
    adapter.refresh();
  }
}
