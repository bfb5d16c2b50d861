/*
 * Adapts a Widget's article list into top-ten rows, followed by one extra "more" row. getCount
 * adds that row after the articles. getItemViewType splits positions into article rows (type 0)
 * and the more row (type 1), and getView inflates each type from its own layout. Article rows show
 * the short board name, the author id or a deleted-post text, the participant count, a trimmed
 * title, the first image thumbnail, the content and a board-coloured circle. setWidget swaps in
 * new data and redraws the list.
 */
package cn.galmevex.bbs.app.feature.main.topten;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.File;
import cn.galmevex.bbs.net.model.Widget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

class TopTenAdapter extends BaseAdapter {

    private Context context;
    private Widget widget;
    /**
     * Token of the account active at construction. It is appended to every thumbnail URL.
     */
    private String token;

    TopTenAdapter(Context context, Widget widget) {
        this.context = context;
        this.widget = widget;
        token = App.getInstance().getAccountManager().getActiveAccount().token;
    }

    /**
     * Returns the first attachment whose name ends in a dot plus an image extension, matching the
     * extension without regard to case. Returns null when there are no attachments or none match.
     */
    private String findImageUrl(Article article) {
        if (article.attachment == null) return null;
        for (File file : article.attachment.file) {
            if (file.name.matches(".*?\\.(?i)(gif|bmp|jpg|jpeg|png)")) {
                return file.url;
            }
        }
        return null;
    }

    public void setWidget(Widget widget) {
        // A null widget keeps the current data, but the list is still told to redraw.
        if (widget != null) {
            this.widget = widget;
        }
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return widget == null || widget.articles == null || widget.articles.size() == 0;
    }

    @Override
    public int getCount() {
        if (widget == null || widget.articles == null) {
            return 0;
        }
        // The "more" row follows the articles, when there are any.
        return widget.articles.isEmpty() ? 0 : widget.articles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (widget.articles == null) {
            return null;
        }
        if (position < widget.articles.size()) {
            return widget.articles.get(position);
        }
        // Positions at or past the article count belong to the more row, which has no model, so
        // its own position is returned as the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes ListView recycle rows per type. getView therefore only
        // receives an article-row convertView for article positions, and that row's tag is a
        // ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 articles, positions 0 to 9 are type 0, and position 10, the last of getCount's
        // 11 rows, is type 1.
        if (position < widget.articles.size()) {
            return 0;
        }
        return 1;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // The more row has fixed content, so it is inflated once and returned unchanged, without a
        // holder.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_main_topten_list_item_more,
                        parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_main_topten_list_item,
                    parent, false);
            holder = new ViewHolder();

            holder.topPost = convertView.findViewById(R.id.topPost);
            holder.userId = convertView.findViewById(R.id.userid);
            holder.idNum = convertView.findViewById(R.id.id_num);
            holder.title = convertView.findViewById(R.id.title);
            holder.image = convertView.findViewById(R.id.image);
            holder.content = convertView.findViewById(R.id.content);
            holder.circle = convertView.findViewById(R.id.circle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Article item = widget.articles.get(position);
        holder.topPost.setText(item.boardNameShort);
        if (item.user == null) {
            // 删帖会导致user为空
            holder.userId.setText("原帖已删除");
        } else {
            holder.userId.setText(item.user.id);
        }
        holder.idNum.setText(item.idCount + "人参与");
        // Drop the participant count suffix from the title.
        int endLength = item.idCount.length() + 2;
        holder.title.setText(item.title.substring(0, item.title.length() - endLength));

        String imageUrl = findImageUrl(item);
        if (imageUrl != null) {
            holder.image.setVisibility(View.VISIBLE);
            String thumbUrl = imageUrl.replaceAll("/api/", "/open/")
                    + "/small?&oauth_token=" + this.token;
            Glide.with(context).load(thumbUrl).apply(new RequestOptions().placeholder(R.color.grey_light)).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.content.setText(item.content);
        // The board's primary colour resource fills the circle image.
        holder.circle.setImageResource(ThemeHelper.getPrimaryColor(item.boardColor));

        return convertView;
    }

    private static class ViewHolder {
        TextView topPost;
        TextView userId;
        TextView idNum;
        TextView title;
        ImageView image;
        TextView content;
        CircleImageView circle;
    }

}
