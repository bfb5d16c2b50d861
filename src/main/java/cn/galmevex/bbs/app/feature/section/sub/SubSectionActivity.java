/*
 * Shows the contents of one section: its nested sub-sections followed by its boards, fetched from
 * the network each time the screen is created. The section name and the parent row position arrive
 * as intent extras and are saved in onSaveInstanceState so they survive recreation. The position
 * picks the theme. Tapping a sub-section opens another instance of this same screen one level
 * deeper, while tapping a board opens BoardActivity. Refreshes go through loadBoards, whose
 * callback hands the parsed Section to SubSectionAdapter.
 */
package cn.galmevex.bbs.app.feature.section.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Board;
import cn.galmevex.bbs.net.model.Section;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

public class SubSectionActivity extends BaseActivity {

    private SubSectionAdapter adapter;
    private ListView listView;
    private String sectionName;
    private int position;


    /**
     * These extra keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static void start(Context context, String name, int position) {
        Intent intent = new Intent(context, SubSectionActivity.class);
        intent.putExtra("section", name);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }


    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 0 is a sub-section row whose item is a plain String name. Type 1 rows hold
        // Board objects.
        if (adapter.getItemViewType(position) == 0) {
            // Opens a nested SubSectionActivity for the sub-section. It passes the clicked row's
            // position, which shadows the field, so the child's theme follows that row.
            start(activity, (String) adapter.getItem(position), position);
        } else {
            BoardActivity.start(activity, ((Board) adapter.getItem(position)).name);
        }
    }


    private void loadBoards() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.sectionService().getSection(sectionName), new SubSectionLoadCallback());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent when the activity is recreated. Both paths
        // fall back to position 4 when the value is absent.
        if (savedInstanceState == null) {
            sectionName = getIntent().getStringExtra("section");
            position = getIntent().getIntExtra("position", 4);
        } else {
            sectionName = savedInstanceState.getString("section");
            position = savedInstanceState.getInt("position", 4);
        }
        // setTheme has to run before super.onCreate and setContentView; otherwise the theme would
        // not apply to the inflated layout.
        setTheme(ThemeHelper.getThemeStyle(position));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_section);
        initViews();

        showTitle("版面列表");

        refreshLayout.setOnRefreshListener(() -> SubSectionActivity.this.loadBoards());

        listView = (ListView) findViewById(R.id.list);
        adapter = new SubSectionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> SubSectionActivity.this.onItemClick(parent, view, position, id));
        // There is no cache here, unlike the top-level list, so every creation starts a fresh
        // request.
        loadBoards();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("section", sectionName);
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }


    private class SubSectionLoadCallback implements ApiClient.ApiCallback {

        @Override public void onFailure(ApiException ex) {
            refreshLayout.setRefreshing(false);
            showError(ex);
        }


        @Override public void onSuccess(BYRResult result) {
            // Checked before the new section is set, so the entry animation runs only on the first
            // successful load.
            if (adapter.getCount() == 0) {
                listView.startAnimation(enterAnimation);
            }
            adapter.setSection(result.parseFirst(Section.class));
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }
}
