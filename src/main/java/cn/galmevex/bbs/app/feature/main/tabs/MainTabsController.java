/*
 * Wires the main ViewPager to the sliding tab strip and animates the first tab's header text. Page
 * selection, tab taps and TimelineScrollEvent from EventBus lead to a page switch, a scroll-to-top
 * through MainPagerAdapter, or updateTitle. The header swaps only when the selection moves onto or
 * off tab 0: the old text fades out in the title view while the new text fades into the subtitle
 * view. currentTitle and lastPosition carry state between these calls, and the constructor must
 * run after the activity's layout is set because it finds the pager and tabs by id.
 */
package cn.galmevex.bbs.app.feature.main.tabs;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.notify.util.TimelineScrollEvent;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.common.views.tab.SlidingTabLayout;

import org.greenrobot.eventbus.Subscribe;

public class MainTabsController {

    private MainActivity activity;
    private TextView titleView;
    private TextView subtitleView;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    //首页标签当前显示的标题
    private String currentTitle;
    private MainPagerAdapter pagerAdapter;
    //上次选中的页
    private int lastPosition = 1;
    private ViewPager pager;

    public MainTabsController(MainActivity activity) {
        this.activity = activity;
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.textview_fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.textview_fade_in);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Forces the title hidden after the fade, since the view returns to its own alpha
                // once the animation ends.
                titleView.setAlpha(0);
            }
        });
        // setupPager must run before setupTabs, which attaches the tab strip to the pager.
        setupPager();
        setupTabs();
    }

    private void onTabClick(int position) {
        // Tapping the tab that is already selected scrolls its page to the top instead of
        // switching.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, true);
        } else {
            refreshCurrentTab();
        }
    }

    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(activity.getSupportFragmentManager());
        currentTitle = pagerAdapter.getTitle(0);

        pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Opens on the second page rather than the first.
        pager.setCurrentItem(1);
        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // the adapter's fragment fields normally stay set.
        pager.setOffscreenPageLimit(2);
    }

    private void setupTabs() {
        SlidingTabLayout indicator = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        indicator.setCustomTabView(R.layout.widget_tab_indicator, R.id.text1);
        indicator.setSelectedIndicatorColors(androidx.core.content.ContextCompat.getColor(activity, R.color
                .md_indigo_500));
        indicator.setDistributeEvenly(true);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only crossings of tab 0 matter. Example: moving from 0 to 2 calls
                // updateTitle(false), moving from 2 to 0 calls updateTitle(true), and moving from
                // 1 to 2 calls neither.
                if (lastPosition == 0 && position != 0) {
                    updateTitle(false);
                } else if (lastPosition != 0 && position == 0) {
                    updateTitle(true);
                }

                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // findViewById searches depth first under the tab strip, so these are the first tab's
        // text1 and text2, the only views the header animation touches.
        titleView = (TextView) indicator.getChildAt(0).findViewById(R.id.text1);
        subtitleView = (TextView) indicator.getChildAt(0).findViewById(R.id.text2);

        ViewGroup tabStrip = (ViewGroup) indicator.getChildAt(0);
        View homeTab = tabStrip.getChildAt(0).findViewById(R.id.tab_root);
        View pointsTab = tabStrip.getChildAt(1).findViewById(R.id.tab_root);
        View favoriteTab = tabStrip.getChildAt(2).findViewById(R.id.tab_root);

        // Each tab routes through onTabClick so a repeat tap on the selected tab can scroll it to
        // the top.
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(0);
            }
        });
        pointsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(1);
            }
        });
        favoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(2);
            }
        });

    }

    /**
     * Both texts are set before the animations start: the title view holds the old currentTitle
     * and fades out, the subtitle view holds the new text and fades in.
     */
    private void updateTitle(boolean isHomeTab) {
        String newTitle = pagerAdapter.getCurrentTitle();
        String fixedTitle = pagerAdapter.getTitle(0);

        // Entering the home tab with an unchanged label skips the animation; leaving it animates
        // even when the label already equals the fixed title.
        if (newTitle.equals(currentTitle) && isHomeTab) {
            return;
        }

        titleView.setText(currentTitle);
        titleView.setAlpha(1);

        if (isHomeTab) {
            subtitleView.setText(newTitle);
            currentTitle = newTitle;
        } else {
            subtitleView.setText(fixedTitle);
            currentTitle = fixedTitle;
        }

        subtitleView.setAlpha(1);

        titleView.startAnimation(fadeOutAnimation);
        subtitleView.startAnimation(fadeInAnimation);
    }

    public void refreshCurrentTab() {
        pagerAdapter.refreshPage(pager.getCurrentItem());
    }

    @Subscribe
    public void onEvent(TimelineScrollEvent event) {
        updateTitle(true);
    }

}
