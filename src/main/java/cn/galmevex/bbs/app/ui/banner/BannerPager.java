/*
 * Shows banners in a pager whose page count is effectively endless, so the adapter maps each
 * virtual position to a real item by modulo. A timer advances one page every five seconds, and its
 * task posts each step onto the view's thread. The height follows a width-to-height ratio read
 * from XML attributes. Callback is shared with BannerAdapter: it supplies image URLs and receives
 * clicks, while the page-change listener and setBanners report which banner is shown. Because
 * setBanners reports only when a callback is set, setCallback should come first.
 */
package cn.galmevex.bbs.app.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.common.R;
import cn.galmevex.bbs.common.views.FixedViewPager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 无限滚动的实现：把 ViewPager 的 item 个数设置为 Integer.MAX_VALUE，
 * 数据个数变化时把 position 重置到中间附近，这样在手动滑动的情况下可以认为是无限滚动。
 */
public class BannerPager<T> extends FixedViewPager {
    private Timer timer = new Timer();
    private BannerAdapter<T> adapter;
    private Callback<T> callback;
    private int ratioWidth;
    private int ratioHeight;

    public BannerPager(Context context) {
        super(context);
    }

    @SuppressLint("CustomViewStyleable")
    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both ratio attributes are read as text and parsed as integers, so each must be present
        // and hold a plain whole number.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioAttrs);
        ratioHeight = Integer.parseInt(a.getText(R.styleable.RatioAttrs_ratio_height).toString());
        ratioWidth = Integer.parseInt(a.getText(R.styleable.RatioAttrs_ratio_width).toString());
        a.recycle();
        adapter = new BannerAdapter<T>(context);
        adapter.setImageSize(ratioHeight, ratioWidth);
        setAdapter(adapter);
        addOnPageChangeListener(new PageChangeListener());
        // Auto-scroll starts on construction, before any banners exist; with no items the pager
        // has no pages to advance through.
        startAutoScroll();
    }

    private void resetToMiddle() {
        // The start position is a multiple of the item count near Integer.MAX_VALUE / 2, so the
        // real index there is 0 and there is room to scroll both ways.
        this.setCurrentItem(adapter.getStartPosition());
    }

    /**
     * 启动轮播
     */
    public void startAutoScroll() {
        // A cancelled Timer cannot take new tasks, so any existing one is cancelled and replaced
        // rather than reused; this also stops two timers from both advancing the pager.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first step comes after 5000 ms, then one follows every 5000 ms.
        timer.schedule(new AutoScrollTask(), 5000L, 5000L);
    }

    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public int getRealCurrentItem() {
        if (adapter.getRealCount() == 0) {
            return 0;
        }
        // Maps the virtual page to an item index, e.g. page 5 with 3 banners gives 2.
        return getCurrentItem() % adapter.getRealCount();
    }

    /**
     * 判断是否没有 Banner
     * @return 没有 Banner 或者尚未加载，返回 true；至少有一个，返回 false。
     */
    public boolean isBannerEmpty() {
        return adapter.isEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is width × ratioHeight / ratioWidth, e.g. width 1080 with ratio 9:16 gives 607.5,
        // rounded to 608.
        setMeasuredDimension(width, Math.round(width * (1f * ratioHeight / ratioWidth)));
    }

    public void setBanners(List<T> banners) {
        // The pager is only re-centred when the item count changes; with the same count, the
        // current virtual page still maps to a valid item.
        boolean changed = banners.size() != adapter.getRealCount();
        adapter.setItems(banners);
        if (changed) {
            resetToMiddle();
        }
        // The banner shown is reported on every non-empty update: the first one after
        // resetToMiddle, else the one at the kept position.
        if (callback != null && banners.size() > 0) {
            callback.onBannerShown(adapter.getItem(getCurrentItem()));
        }
    }

    public interface Callback<T> {
        void onBannerShown(T item);

        void onBannerClicked(T item);

        String getImageUrl(T item);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            if (callback != null) {
                callback.onBannerShown(adapter.getItem(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

    private class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the page change is posted to the view's
            // thread, where ViewPager must be driven.
            post(this::advance);
        }

        private void advance() {
            // Stepping one virtual page forward always lands on the next real item, wrapping from
            // the last to the first.
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
        // The same callback goes to the adapter, which uses it for image URLs and click reports.
        adapter.setCallback(callback);
    }
}
