/*
 * Tells the favorites grid how many columns each item takes: the banner row spans the full width
 * when banners exist, and every other item takes one column, so boards sit two to a row.
 */
package cn.galmevex.bbs.app.feature.main.tabs.favorite;

import androidx.recyclerview.widget.GridLayoutManager;

public class FavoriteSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final FavoriteAdapter adapter;
    private final GridLayoutManager layoutManager;

    public FavoriteSpanSizeLookup(FavoriteAdapter adapter, GridLayoutManager layoutManager) {
        super();
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // 有轮播图时首项为轮播图
        if (!adapter.isBannersEmpty() && position == 0) {
            // Reads the span count from the layout manager rather than a constant.
            return layoutManager.getSpanCount();
        }

        return 1;
    }

}
