/*
 * Shows a row of tabs for a ViewPager's pages and keeps the selected tab, the scroll position and
 * a sliding underline in step with the pager. setViewPager builds the tabs and hooks an internal
 * listener into the pager. From then on, page scrolls and selections move the underline and scroll
 * the strip, then pass on to any listener set with setOnPageChangeListener. A tab click only asks
 * the pager to change page, and the selection follows through that same listener. setCustomTabView
 * and setDistributeEvenly take effect on the next setViewPager call.
 */
package cn.galmevex.bbs.common.views.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip that follows a ViewPager: one custom tab view per page, titled by the adapter's page
 * title, with the selected tab underlined. Its only child is the strip that holds the tab views.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, which equal-weight tabs
        // need in order to share it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId; its title goes to the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        // onDraw reads this paint, so the strip is invalidated to redraw in the new color.
        tabStrip.indicatorPaint.setColor(color);
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Earlier tabs are removed first, and a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) return;
        pager.addOnPageChangeListener(new InternalPageChangeListener());
        // The pager must already have its adapter, because its page count and titles are read
        // here.
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent, but not attaching, gives LinearLayout params,
            // which the weight cast below relies on.
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            TextView titleView = tabView.findViewById(tabViewTextViewId);
            titleView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 splits the strip's width equally among the tabs.
                params.width = 0;
                params.weight = 1;
            }
            final int position = i;
            // A click only changes the pager's page; onPageSelected then marks the tab.
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tabView);
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        onPageMoved(position, 0);
    }

    /**
     * Example: with a tab at left 200, width 100 and offset 0.5, the strip scrolls to 250, and
     * HorizontalScrollView keeps that value within its scroll range.
     */
    private void onPageMoved(int position, float offset) {
        tabStrip.selectedPosition = position;
        tabStrip.selectionOffset = offset;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + Math.round(offset * tab.getWidth()), 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip is updated before the outside listener hears of the change.
            onPageMoved(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tab views; draws the indicator under the selected tab, sliding towards the next one
     * while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        final int indicatorHeight;
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background unless this flag is cleared.
            setWillNotDraw(false);
            // The indicator is 3 dp tall, rounded to whole pixels.
            indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) return;
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Example: with the selected tab at 0 to 100, the next at 100 to 250 and offset 0.4,
            // the bar runs from 40 to 160; the last tab has no next tab, so its bar does not
            // slide.
            if (selectionOffset > 0 && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The bar covers the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
