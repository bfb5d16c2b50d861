/*
 * Feeds a two-column grid of favorite boards, with an optional banner carousel first and an
 * add-board tile last. Positions are derived from the banner and board lists on every call rather
 * than stored, so getItemCount, getItemViewType and getBoard must agree: with banners present,
 * every board shifts down by one. Setting either list calls notifyDataSetChanged to rebuild the
 * grid. The carousel bound most recently is kept so the fragment can start and stop its
 * auto-scroll with its own lifecycle.
 */
package cn.galmevex.bbs.app.feature.main.tabs.favorite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.component.UriActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.section.SectionActivity;
import cn.galmevex.bbs.app.ui.banner.BannerPager;
import cn.galmevex.bbs.app.ui.banner.EndlessBannerIndicator;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.net.model.Banner;
import cn.galmevex.bbs.net.model.Board;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

class FavoriteAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty rather than null so counting works before data arrives; setBoards refuses null.
     */
    private List<Board> boards = Collections.emptyList();
    /**
     * Null or empty means no banner row.
     */
    private List<Banner> banners;
    /**
     * Set only once a banner row is bound; while null, starting and stopping auto-scroll do
     * nothing.
     */
    private BannerPager<Banner> bannerPager;

    FavoriteAdapter(Context context) {
        this.context = context;
    }

    private void onSectionClick(View v) {
        SectionActivity.start(context);
    }

    private void onBoardClick(Board board, View v) {
        BoardActivity.start(context, board.name);
    }

    /**
     * Takes the adapter position; getBoard shifts it past the banner row.
     */
    private void bindBoard(RecyclerView.ViewHolder holder, int position) {
        BoardViewHolder boardViewHolder = (BoardViewHolder) holder;
        final Board board = getBoard(position);

        boardViewHolder.topPostView.setText(board.boardNameShort);
        boardViewHolder.titleView.setText(board.description);
        boardViewHolder.titleView.setTextColor(Color.parseColor("#df000000"));

        // A count of zero gets its own message rather than a number.
        if (board.threadsToday == 0) {
            boardViewHolder.contentView.setText("今日没有新帖");
        } else {
            boardViewHolder.contentView.setText(
                    "今日有" + board.threadsToday + "只新帖"
            );
        }
        boardViewHolder.contentView.setVisibility(View.VISIBLE);

        // The icon shows the resource that ThemeHelper maps the board's color to.
        boardViewHolder.iconView.setImageResource(
                ThemeHelper.getPrimaryColor(board.boardColor)
        );
        // The lambda captures this position's board, so rebinding the holder replaces the listener
        // with one for the new board.
        boardViewHolder.root.setOnClickListener(v -> {
            onBoardClick(board, v);
        });
    }

    private void bindBanners(RecyclerView.ViewHolder holder) {
        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;

        // Kept so startBannerAutoScroll and stopBannerAutoScroll can reach the carousel of this
        // row.
        bannerPager = bannerViewHolder.bannerPager;
        bannerPager.setBanners(banners);
        bannerPager.setCallback(new BannerPager.Callback<Banner>() {
            @Override
            public String getImageUrl(Banner entity) {
                return entity.imageUrl;
            }

            @Override
            public void onBannerShown(Banner entity) {

            }

            @Override
            public void onBannerClicked(Banner entity) {
                // Tapping a banner hands its url to UriActivity.
                UriActivity.start(context, entity.url);
            }
        });
        bannerViewHolder.bannerIndicator.setViewPager(bannerPager);
    }

    /**
     * Reuses the board layout with a plus sign, greyed text and icon, and no content line; tapping
     * it opens the section list.
     */
    private void bindAddBoard(RecyclerView.ViewHolder holder) {
        BoardViewHolder boardViewHolder = (BoardViewHolder) holder;

        boardViewHolder.topPostView.setText("+");
        boardViewHolder.titleView.setText("添加新版面");
        boardViewHolder.titleView.setTextColor(Color.parseColor("#55000000"));
        boardViewHolder.contentView.setVisibility(View.GONE);
        boardViewHolder.iconView.setImageResource(R.color.grey_light);
        boardViewHolder.root.setOnClickListener(this::onSectionClick);
    }

    @Override
    public int getItemCount() {
        // Adds one for the add tile, and one more for the banner row when banners exist. Example:
        // 3 boards and 2 banners give 5 items; 3 boards and no banners give 4.
        int count = boards.size() + 1;
        if (banners != null && banners.size() > 0) {
            ++count;
        }
        return count;
    }

    // 0: 版面, 1: 轮播图, 2: 添加新版面
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position == 0
                && banners != null && banners.size() > 0) {
            type = 1;
        }

        // Checked after the banner test, so the last position is always the add tile; with banners
        // the count is at least 2, so the two cases never meet. With no boards and no banners,
        // position 0 is the add tile.
        if (position == getItemCount() - 1) {
            type = 2;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types 0 and 2 inflate the same grid item layout and differ only in binding.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.activity_main_favorite_grid_header, parent, false);
            vh = new BannerViewHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.activity_main_favorite_grid_item, parent, false);
            vh = new BoardViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.activity_main_favorite_grid_item, parent, false);
            vh = new BoardViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            bindBanners(holder);
        } else if (getItemViewType(position) == 2) {
            bindAddBoard(holder);
        } else {
            bindBoard(holder, position);
        }
    }

    void setBanners(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    void setBoards(List<Board> boards) {
        if (boards == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
        this.boards = boards;
        notifyDataSetChanged();
    }

    /**
     * Returns null for the banner and add rows. Example: with banners and 3 boards, position 2
     * maps to boards index 1; without banners it maps to index 2.
     */
    public Board getBoard(int position) {
        if (getItemViewType(position) == 1) {
            return null;
        } else if (getItemViewType(position) == 2) {
            return null;
        } else {
            if (banners != null && banners.size() > 0) {
                position -= 1;
            }
            return boards.get(position);
        }
    }

    /**
     * The span lookup uses this to decide whether position 0 spans the full width.
     */
    boolean isBannersEmpty() {
        return (banners == null) || (banners.size() == 0);
    }

    public boolean isBoardsEmpty() {
        return (boards == null) || (boards.size() == 0);
    }

    void startBannerAutoScroll() {
        if (bannerPager != null && !bannerPager.isBannerEmpty()) {
            bannerPager.startAutoScroll();
        }
    }

    void stopBannerAutoScroll() {
        if (bannerPager != null && !bannerPager.isBannerEmpty()) {
            bannerPager.stopAutoScroll();
        }
    }

    private class BoardViewHolder extends RecyclerView.ViewHolder {
        TextView topPostView;
        TextView titleView;
        TextView contentView;
        CircleImageView iconView;
        View root;
        public BoardViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            topPostView = (TextView) itemView.findViewById(R.id.topPost);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            iconView = (CircleImageView) itemView.findViewById(R.id.circle);
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        EndlessBannerIndicator bannerIndicator;
        BannerPager<Banner> bannerPager;
        View root;

        BannerViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            bannerPager = (BannerPager) root.findViewById(R.id.pager);
            bannerIndicator = (EndlessBannerIndicator) root.findViewById(R.id.indicator);
        }
    }
}
