/*
 * Binds the thread's subject row, which takes one of two forms chosen by view type. Type 1 shows a
 * white row with only deleteBg visible. Type 0 shows the title, author, time, like or dislike
 * tally and rich body of the post at the position. Any other view type leaves the row as it was.
 * Avatar clicks open the user's page, while the like icon and the more button both hand the
 * position to the actions menu.
 */
package cn.galmevex.bbs.app.feature.article.b;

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

public class SubjectViewHolder extends BaseArticleViewHolder {
    private RichContentView contentView;
    private TextView titleText;

    private ImageView avatar;
    private TextView userIdText;
    private TextView postTimeText;

    private View normalLayout;
    private ImageView deleteBg;

    private View likeLayout;
    private ImageView likeIcon;
    private TextView likeText;

    private View divider;

    private View moreButton;

    public SubjectViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.head);
        userIdText = itemView.findViewById(R.id.user_id);
        postTimeText = itemView.findViewById(R.id.post_time);
        contentView = itemView.findViewById(R.id.content_layout);
        likeLayout = itemView.findViewById(R.id.like_layout);
        likeIcon = itemView.findViewById(R.id.like_image);
        likeText = itemView.findViewById(R.id.like_text);
        divider = itemView.findViewById(R.id.divider);

        normalLayout = itemView.findViewById(R.id.normal_layout);
        titleText = itemView.findViewById(R.id.title);
        deleteBg = itemView.findViewById(R.id.delete_bg);

        moreButton = itemView.findViewById(R.id.more);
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

        // Type 1 reads no article; it hides normalLayout and the divider and shows deleteBg on a
        // white background.
        if (itemViewType == 1) {
            itemView.setBackgroundResource(R.color.white);

            normalLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            deleteBg.setVisibility(View.VISIBLE);
        } else if (itemViewType == 0) {
            Article article = adapter.getArticle(position);

            normalLayout.setVisibility(View.VISIBLE);
            // deleteBg is hidden here so that a view recycled from a type 1 row does not keep it.
            deleteBg.setVisibility(View.GONE);

            titleText.setText(article.title);

            // The divider shows only when the subject is the adapter's sole item; with two or more
            // rows it is hidden.
            divider.setVisibility(adapter.getItemCount() == 1 ? View.VISIBLE : View.GONE);

            // A missing user or avatar URL loads the default face and clears the listener, which a
            // recycled view may still hold from another post.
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

            userIdText.setText(article.user.id);
            userIdText.setTextColor(genderColor(article.user.gender));

            // postTime is in seconds; casting to long before multiplying by 1000 keeps a value
            // such as 1,700,000,000 from overflowing int.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = new Date((long) article.postTime * 1000);

            postTimeText.setText(sdf.format(date));

            // Shows the larger tally only: likes 4 and dislikes 1 gives an upright icon with 4,
            // while likes 0 and dislikes 2 gives a turned icon with 2. Ties go to likes, and both
            // zero hides the block.
            if (article.likeSum == 0 && article.dislikeSum == 0) {
                likeLayout.setVisibility(View.GONE);
            } else {
                if (article.likeSum >= article.dislikeSum) {
                    likeLayout.setVisibility(View.VISIBLE);
                    likeIcon.setRotation(0);
                    // Tints only when this user voted, and a null tint clears any tint left on a
                    // recycled view.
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

            // Listeners are set again on each bind, so they carry the current position.
            likeIcon.setOnClickListener(v -> onLikeClick(actions, position, v));
            moreButton.setOnClickListener(v -> onMoreClick(actions, position, v));

            contentView.setRichText(article.richText);
        }
    }
}
