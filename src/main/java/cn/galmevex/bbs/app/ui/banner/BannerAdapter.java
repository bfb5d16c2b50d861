package cn.galmevex.bbs.app.ui.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.galmevex.bbs.common.views.RatioImageView;

import com.bumptech.glide.Glide;

import java.util.List;

class BannerAdapter<T> extends PagerAdapter {
    private Context context;
    private BannerPager.Callback<T> callback;
    private List<T> items;
    private RatioImageView[] imageViews;
    private int imageWidth;
    private int imageHeight;

    BannerAdapter(Context context) {
        this.context = context;
    }

    private void onItemClick(Object item, View view) {
        callback.onBannerClicked((T) item);
    }

    /**
     * Maps a virtual position to its real item, and gives null while there are no items.
     */
    public T getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position % items.size());
    }

    /**
     * One view is cached per real item and reused for every virtual position that maps to it,
     * unless it is still shown at another position (one or two banners). The click listener is set
     * again each time, so it points at the current item.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position % items.size();
        T item = items.get(realPosition);
        if (imageViews[realPosition] == null || imageViews[realPosition].getParent() != null) {
            RatioImageView imageView = new RatioImageView(context);
            imageView.setRatio(imageHeight, imageWidth);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews[realPosition] = imageView;
        }
        container.addView(imageViews[realPosition]);
        Glide.with(context)
                .load(callback.getImageUrl(item))
                .into(imageViews[realPosition]);
        imageViews[realPosition].setOnClickListener(v -> onItemClick(item, v));
        return imageViews[realPosition];
    }

    void setImageSize(int imageHeight, int imageWidth) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setCallback(BannerPager.Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * A new list discards all cached views, so none from the old list are reused.
     */
    void setItems(List<T> items) {
        this.items = items;
        imageViews = new RatioImageView[items.size()];
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Before any items are set, or with none, the count is 0. Otherwise it is Integer.MAX_VALUE,
     * so the pager scrolls practically without end; getRealCount gives the actual size.
     */
    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    int getRealCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 中间附近且对应第一个 item 的位置，以便向两侧滚动
     */
    int getStartPosition() {
        // Rounds the middle down to a multiple of the size, so the result maps to the first item.
        // With 5 items, 1073741823 % 5 = 3 gives 1073741820.
        if (items == null || items.size() == 0) {
            return 0;
        }
        return Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % items.size();
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}
