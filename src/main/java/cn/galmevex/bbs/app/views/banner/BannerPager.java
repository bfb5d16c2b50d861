/*
 * ViewPager for a banner. It builds its own BannerAdapter with the XML ratio, sizes itself from
 * that ratio, and runs an AutoScrollTask on a Timer every five seconds. setItems hands data to the
 * adapter and reports the first item to the listener; getRealCurrentItem folds the pager position
 * back into the range of real items. Only the two-argument constructor creates the adapter.
 */
package cn.galmevex.bbs.app.views.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.views.FixedViewPager;

import java.util.List;
import java.util.Timer;

public class BannerPager<T> extends FixedViewPager {
    BannerAdapter<T> adapter;
    private int ratioWidth;
    private int ratioHeight;
    private Timer timer = new Timer();
    BannerListener<T> listener;

    public BannerPager(Context context) {
        super(context);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Same ratio attributes as RatioImageView; the adapter gets the same pair.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ratio_view_attrs);
        ratioWidth = Integer.parseInt(styledAttributes.getText(0).toString());
        ratioHeight = Integer.parseInt(styledAttributes.getText(1).toString());
        styledAttributes.recycle();

        adapter = new BannerAdapter<>(context);
        adapter.setRatio(ratioWidth, ratioHeight);
        setAdapter(adapter);
        addOnPageChangeListener(new BannerPageChangeListener(this));
        // Auto-scroll starts during construction, before any items are set.
        startAutoScroll();
    }

    private void selectStartItem() {
        setCurrentItem(adapter.getStartPosition());
    }

    public void setListener(BannerListener<T> listener) {
        this.listener = listener;
        adapter.setListener(listener);
    }

    public void setItems(List<T> items) {
        // The new count is compared with the adapter's real count before the items are replaced.
        // The pager jumps to the adapter's start position only when the count changes; refreshing
        // with the same number of items keeps the current page.
        boolean infinite = items.size() != adapter.getRealCount();
        adapter.setItems(items);
        if (infinite) {
            selectStartItem();
        }
        // The listener hears of the first item on every call, whichever page is shown.
        if (listener != null && items != null && items.size() > 0) {
            listener.onItemSelected(items.get(0));
        }
    }

    public int getRealCurrentItem() {
        // Example: position 7 with 3 real items gives index 1; with zero real items it returns 0
        // instead of dividing by zero.
        return adapter.getRealCount() == 0 ? 0 : getCurrentItem() % adapter.getRealCount();
    }

    /**
     * A cancelled Timer cannot schedule again, so each start discards the old one and builds a new
     * Timer. The task first runs after 5000 ms and then every 5000 ms on the timer's own thread.
     */
    public void startAutoScroll() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new AutoScrollTask(this), 5000, 5000);
    }

    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
        }
        // Null marks the stopped state; a later startAutoScroll creates a fresh timer.
        timer = null;
    }

    public boolean isCircular() {
        return adapter.isCircular();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Same formula as RatioImageView: ratios 16 and 9 with width 900 give round(1600).
        setMeasuredDimension(width, Math.round((float) ratioWidth / ratioHeight * width));
    }
}
