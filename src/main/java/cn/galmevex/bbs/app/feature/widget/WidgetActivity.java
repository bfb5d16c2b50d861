/*
 * Hosts a tabbed pager whose first page holds recommended articles, followed by one page per
 * section, each page a SectionArticleFragment. Sections come from the SectionDao cache. If the
 * cache is empty they are fetched, and the callback appends the tabs and notifies the adapter.
 * Selecting a tab animates the app bar and toolbar colour between theme indices position + 4,
 * which are the same indices the fragments use for their own layouts. Reselecting a tab reloads
 * that page. Fragments reach the app bar through getAppBarLayout.
 */
package cn.galmevex.bbs.app.feature.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.cache.SectionDao;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Section;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WidgetActivity extends BaseActivity {

    private AppBarLayout appBarLayout;

    private SectionPagerAdapter pagerAdapter;
    /**
     * The previously selected tab, used as the start of the next colour animation.
     */
    private int currentPosition = 0;

    /**
     * The animated value is a colour int. The app bar and toolbar get the same value on every
     * frame, so they change together.
     */
    private void applyAnimatedColor(ValueAnimator animator) {
        appBarLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
        toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, WidgetActivity.class));
    }

    private void addSectionTabs(List<Section> sections) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            SectionArticleFragment fragment = new SectionArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("section_name", section.name);
            // Section i sits at pager position i + 1 because the recommended page comes first.
            // switchSection maps that position to i + 1 + 4 = i + 5, so the fragment's theme
            // matches the app bar colour.
            bundle.putInt("index", i + 5);
            fragment.setArguments(bundle);

            pagerAdapter.addFragment(fragment, section.description);
        }
    }

    private void switchSection(int position) {
        String title = position == 0 ? "推荐文章" : "分区十大";
        // For example, moving from tab 0 to tab 2 animates from theme 4 to theme 6.
        ThemeHelper.animateTheme(activity, currentPosition + 4, position + 4, title,
                this::applyAnimatedColor
        );

        // Updated after the animation starts, so the next switch begins from this tab.
        currentPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);

        initViews();
        setElevation(R.dimen.elevation_level0);
        float elevation = getResources().getDimension(R.dimen.elevation_level2);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ViewCompat.setElevation(appBarLayout, elevation);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        // Added without arguments, so this fragment uses theme index 4 and requests the
        // recommended list.
        pagerAdapter.addFragment(new SectionArticleFragment(), "推荐文章");

        List<Section> sections = SectionDao.getSections();
        // While the fetch runs, the pager shows only the recommended page.
        if (sections.isEmpty()) {
            ApiClient.enqueue(
                    ApiClient.sectionService().getSections(),
                    new SectionLoadCallback()
            );
        } else {
            addSectionTabs(sections);
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 15 pages on each side alive, so swiping back to a tab keeps its loaded list
        // instead of rebuilding the fragment.
        viewPager.setOffscreenPageLimit(15);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                String title = position == 0 ? "推荐文章" : "分区十大";
                setTitle(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Tabs are built from getPageTitle. Later notifyDataSetChanged calls add tabs for new
        // pages.
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchSection(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab refreshes it or scrolls it to the top, as
                // SectionArticleFragment.reload decides.
                pagerAdapter.refreshSection(tab.getPosition());
            }
        });
        // No tab-selected event fires for the initial tab, so the colours and title are applied
        // here. currentPosition is 0, so this runs from theme 4 to theme 4.
        switchSection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    private class SectionLoadCallback implements ApiClient.ApiCallback {
        @Override
        public void onFailure(ApiException error) {
            showError(error);
        }

        @Override
        public void onSuccess(BYRResult result) {
            Section model = result.parseFirst(Section.class);
            // A missing or empty result leaves only the recommended page.
            if (model == null || model.sections.size() == 0)
                return;

            // Cached so that the next launch builds the tabs from SectionDao and skips this
            // request.
            SectionDao.saveSectionsAsync(model.sections);

            addSectionTabs(model.sections);
            // The pager already has this adapter, so it must be told that pages were added.
            pagerAdapter.notifyDataSetChanged();

            UpdateTimestamps.markUpdated("last_update_section_time");
        }
    }

    private class SectionPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragment and title lists are filled together by addFragment, so one position indexes
         * both.
         */
        private final List<SectionArticleFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(SectionArticleFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Delegates to the fragment instance held at that position.
         */
        void refreshSection(int position) {
            fragments.get(position).reload();
        }
    }
}
