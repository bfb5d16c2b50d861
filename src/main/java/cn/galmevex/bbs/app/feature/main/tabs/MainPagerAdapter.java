/*
 * Supplies the three main pages (timeline, top ten, favorites) to a ViewPager and keeps a
 * reference to each page's fragment while it exists. getItem stores each new fragment and
 * destroyItem clears it, so refreshPage and getCurrentTitle act only on live pages and otherwise
 * do nothing or fall back to a fixed title. Titles are read from string resources when the adapter
 * is built.
 */
package cn.galmevex.bbs.app.feature.main.tabs;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.main.tabs.favorite.FavoriteFragment;
import cn.galmevex.bbs.app.feature.main.timeline.TimelineFragment;
import cn.galmevex.bbs.app.feature.main.topten.TopTenFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed by page position; getTitle throws ArrayIndexOutOfBoundsException outside 0 to 2.
     */
    private String[] titles = {
            App.getInstance().getString(R.string.main_tab1),
            App.getInstance().getString(R.string.main_tab2),
            App.getInstance().getString(R.string.main_tab3),
    };
    private TimelineFragment homeFragment;
    private TopTenFragment pointsFragment;
    private FavoriteFragment favoriteFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Called by the pager when a page needs a new fragment; the field is overwritten so it points
     * at the newest one.
     */
    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        switch (position) {
            case 0:
                homeFragment = new TimelineFragment();
                return homeFragment;
            case 1:
                pointsFragment = new TopTenFragment();
                return pointsFragment;
            case 2:
                favoriteFragment = new FavoriteFragment();
                return favoriteFragment;
            default:
                return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nulls the field before the base class removes the fragment, so later refreshPage calls
        // for this position are skipped instead of reaching a destroyed fragment.
        switch (position) {
            case 0:
                homeFragment = null;
                break;
            case 1:
                pointsFragment = null;
                break;
            case 2:
                favoriteFragment = null;
                break;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Used when the selected tab or the toolbar is tapped again; positions without a live
     * fragment, or outside 0 to 2, are ignored.
     */
    public void refreshPage(int position) {
        switch (position) {
            case 0:
                if (homeFragment != null) {
                    homeFragment.scrollToTop();
                }
                break;
            case 1:
                if (pointsFragment != null) {
                    pointsFragment.scrollToTop();
                }
                break;
            case 2:
                if (favoriteFragment != null) {
                    favoriteFragment.scrollToTop();
                }
                break;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    /**
     * Gives the timeline's current date label for the first tab's header, or the fixed first title
     * while no timeline fragment exists.
     */
    public String getCurrentTitle() {
        if (homeFragment == null) {
            return titles[0];
        }
        return homeFragment.getCurrentDateLabel();
    }

    public String getTitle(int position) {
        return titles[position];
    }
}
