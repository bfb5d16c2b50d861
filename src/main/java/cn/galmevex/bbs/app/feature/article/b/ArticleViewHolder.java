/*
 * Binds one reply row of the thread list: avatar, user id colored by gender, floor label, post
 * time, a like or dislike tally, an optional quote and the rich body. In page mode 1 the row also
 * shows section titles for liked posts and for all posts, placed using the adapter's liked count.
 * A post hidden by dislike shows only the cover and the avatar. Avatar clicks open the user's
 * page, while the like icon and the more button both pass the row's position to the actions menu.
 */
package cn.galmevex.bbs.app.feature.article.b;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.article.ArticleActions;
import cn.galmevex.bbs.app.feature.article.ArticleAdapter;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.ui.richtext.RichContentView;
import cn.galmevex.bbs.net.model.Article;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArticleViewHolder extends BaseArticleViewHolder {
    private TextView floorText;
    private ImageView avatar;

    private TextView userIdText;
    private TextView postTimeText;

    private RichContentView contentView;
    private View quoteLayout;
    private TextView quoteText;

    private View likeLayout;
    private ImageView likeIcon;
    private TextView likeText;
    private View divider;

    private View likedPostsLayout;
    private View allPostsLayout;

    private View dislikeCover;
    private View topLayout;

    private View moreButton;

    public ArticleViewHolder(View itemView) {
        super(itemView);

        topLayout = itemView.findViewById(R.id.top_layout);
        avatar = itemView.findViewById(R.id.head);
        userIdText = itemView.findViewById(R.id.user_id);
        postTimeText = itemView.findViewById(R.id.post_time);
        contentView = itemView.findViewById(R.id.content_layout);
        floorText = itemView.findViewById(R.id.floor);
        likeLayout = itemView.findViewById(R.id.like_layout);
        likeIcon = itemView.findViewById(R.id.like_image);
        likeText = itemView.findViewById(R.id.like_text);
        divider = itemView.findViewById(R.id.divider);
        quoteLayout = itemView.findViewById(R.id.quote_layout);
        quoteText = itemView.findViewById(R.id.quote_text);
        likedPostsLayout = itemView.findViewById(R.id.liked_posts_layout);
        allPostsLayout = itemView.findViewById(R.id.all_posts_layout);
        dislikeCover = itemView.findViewById(R.id.dislike_cover);
        moreButton = itemView.findViewById(R.id.more);
    }

    /**
     * Floors 1 and 2 get fixed labels, and every other number gets a floor suffix, so 3 shows as
     * "3 楼".
     */
    @SuppressLint("SetTextI18n")
    private void setFloorText(TextView textView, int floor) {
        switch (floor) {
            case 1:
                textView.setText("沙发");
                break;
            case 2:
                textView.setText("板凳");
                break;
            default:
                textView.setText(floor + " 楼");
                break;
        }
    }

    private static void onMoreClick(ArticleActions actions, int position, View v) {
        actions.showMenu(position);
    }

    private void onAvatarClick(Article article, View v) {
        UserActivity.startWithUser(activity, article.user);
    }

    private static void onLikeClick(ArticleActions actions, int position, View v) {
        actions.showMenu(position);
    }

    @Override
    public void bind(int position, ArticleAdapter adapter, ArticleActions actions) {
        int itemViewType = getItemViewType();

        int pageMode = adapter.getPageMode();
        int likedCount = adapter.getLikedCount();

        // The type-2 row at position 1 shows the liked-posts title, and the row at likedCount + 1
        // shows the all-posts title. The type-2 row at likedCount hides its divider, so with
        // likedCount 3 the titles sit at 1 and 4 and row 3 has no divider.
        if (pageMode == 1) {
            final boolean showLikedPostsTitle = itemViewType == 2 && position == 1;
            final boolean showAllPostsTitle = position == likedCount + 1;
            final boolean hideDivider = itemViewType == 2 && position == likedCount;

            if (showLikedPostsTitle) {
                likedPostsLayout.setVisibility(View.VISIBLE);
            } else {
                likedPostsLayout.setVisibility(View.GONE);
            }

            if (showAllPostsTitle) {
                allPostsLayout.setVisibility(View.VISIBLE);
            } else {
                allPostsLayout.setVisibility(View.GONE);
            }

            divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        } else {
            // Both titles are hidden outside page mode 1, so a recycled row does not carry them
            // over.
            likedPostsLayout.setVisibility(View.GONE);
            allPostsLayout.setVisibility(View.GONE);
        }

        Article article = adapter.getArticle(position);

        // A missing user or avatar URL loads the bundled default face and clears the click
        // listener, which a recycled view may still hold from another post.
        if (null == article.user || null == article.user.faceUrl) {
            Glide.with(activity)
                    .load(R.mipmap.pic_face_default)
                    .into(avatar);
            avatar.setOnClickListener(null);
        } else {
            Glide.with(activity)
                    .load(article.user.faceUrl)
                    .into(avatar);
            avatar.setOnClickListener(v -> onAvatarClick(article, v));
        }

        // A disliked post keeps the avatar but hides the header, quote and body behind the cover.
        // The like and more listeners are not rebound in this branch.
        if (article.isHiddenByDislike) {
            dislikeCover.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            quoteLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            dislikeCover.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);

            // The post's own floor, as rows of later pages and liked rows are not numbered by
            // position. With a top item the numbering shifts by one.
            int floor = article.position;
            if (adapter.hasTopItem()) {
                floor++;
            }
            setFloorText(floorText, floor);

            userIdText.setText(article.user.id);

            userIdText.setTextColor(genderColor(article.user.gender));

            // postTime is in seconds. It is cast to long before multiplying by 1000, because a
            // value such as 1,700,000,000 times 1000 exceeds the int range.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = new Date((long) article.postTime * 1000);

            postTimeText.setText(sdf.format(date));

            // Only the larger tally is shown. Likes 5 and dislikes 2 shows an upright icon and 5,
            // blue if isLiked. Likes 1 and dislikes 3 turns the icon 180 degrees and shows 3, red
            // if isDisliked. A tie goes to likes, and both zero hides the block.
            if (article.likeSum == 0 && article.dislikeSum == 0) {
                likeLayout.setVisibility(View.GONE);
            } else {
                if (article.likeSum >= article.dislikeSum) {
                    likeLayout.setVisibility(View.VISIBLE);
                    likeIcon.setRotation(0);
                    // A null tint clears any tint left from a previously bound row.
                    likeIcon.setImageTintList(article.isLiked ?
                            ContextCompat.getColorStateList(activity, R.color.md_blue_500) : null);
                    likeText.setTextColor(ContextCompat.getColor(
                            activity, article.isLiked ? R.color.md_blue_500 : R.color.floor_text_color));
                    likeText.setText(String.valueOf(article.likeSum));
                } else {
                    likeLayout.setVisibility(View.VISIBLE);
                    likeIcon.setRotation(180);
                    likeIcon.setImageTintList(article.isDisliked ?
                            ContextCompat.getColorStateList(activity, R.color.md_red_500) : null);
                    likeText.setTextColor(ContextCompat.getColor(
                            activity, article.isDisliked ? R.color.md_red_500 : R.color.floor_text_color));
                    likeText.setText(String.valueOf(article.dislikeSum));
                }
            }

            // Listeners are rebound on each bind so that they capture this row's position.
            likeIcon.setOnClickListener(v -> onLikeClick(actions, position, v));
            moreButton.setOnClickListener(v -> onMoreClick(actions, position, v));

            // quote is expected to be non-null, and an empty string hides the quote block.
            if (!article.quote.isEmpty()) {
                quoteLayout.setVisibility(View.VISIBLE);
                quoteText.setText(article.quote);
            } else {
                quoteLayout.setVisibility(View.GONE);
            }

            contentView.setRichText(article.richText);
        }
    }
}
