/*
 * Shows the top-level list of forum sections, filling it first from the local cache through
 * SectionDao and then refreshing it from the network. onCreate builds the list from cached
 * sections. loadSections runs from onResume when the stored update mark is stale, and also from a
 * pull-to-refresh gesture. SectionLoadCallback writes the fetched sections back to the cache,
 * swaps them into the adapter and records the update time, so a failed load leaves the mark stale
 * and the next resume tries again. Tapping a row opens SubSectionActivity with the section name
 * and the row position.
 */
package cn.galmevex.bbs.app.feature.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.cache.SectionDao;
import cn.galmevex.bbs.app.feature.section.sub.SubSectionActivity;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Section;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import java.util.List;

public class SectionActivity extends BaseActivity {

    private SectionAdapter adapter;
    private ListView listView;


    public static void start(Context context) {
        context.startActivity(new Intent(context, SectionActivity.class));
    }


    /**
     * The row position is passed along with the name, and SubSectionActivity hands it to
     * ThemeHelper to pick its theme style.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubSectionActivity.start(activity, ((Section) adapter.getItem(position)).name, position);
    }


    /**
     * The refresh spinner is shown before the request goes out, and both callback paths turn it
     * off again.
     */
    private void loadSections() {
        refreshLayout.setRefreshing(true);
        ApiClient.enqueue(ApiClient.sectionService().getSections(), new SectionLoadCallback());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        initViews();

        refreshLayout.setOnRefreshListener(() -> SectionActivity.this.loadSections());

        // Cached sections are shown at once, without waiting for the network. If the cache is
        // empty the adapter count is zero, which makes the first successful load play the entry
        // animation.
        final List<Section> sections = SectionDao.getSections();
        listView = (ListView) findViewById(R.id.list);
        adapter = new SectionAdapter(this);
        adapter.setSections(sections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> SectionActivity.this.onItemClick(parent, view, position, id));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the section update mark is older than 24 * 60 * 60 (86400). Because
        // onResume also runs right after onCreate, this check is what starts the first network
        // load.
        if (UpdateTimestamps.isStale("last_update_section_time", 24 * 60 * 60)) {
            loadSections();
        }
    }


    private class SectionLoadCallback implements ApiClient.ApiCallback {

        @Override public void onFailure(ApiException ex) {
            refreshLayout.setRefreshing(false);
            showError(ex);
        }


        @Override public void onSuccess(BYRResult result) {
            // The section list arrives nested inside the first parsed Section object, as its
            // sections field.
            final Section sectionRoot = result.parseFirst(Section.class);
            SectionDao.saveSectionsAsync(sectionRoot.sections);
            // Checked before setSections, so the animation plays only when the list goes from
            // empty to filled and not on every refresh.
            if (adapter.getCount() == 0) {
                listView.startAnimation(enterAnimation);
            }
            adapter.setSections(sectionRoot.sections);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Marked last, after the adapter holds the new data, so only a completed load resets
            // the staleness check in onResume.
            UpdateTimestamps.markUpdated("last_update_section_time");
        }
    }

}
