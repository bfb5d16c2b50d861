/*
 * Binds CollectionArticle items, kept in the paging base adapter's items list, to rows of
 * activity_collection_item. Each row shows the title, the author's avatar and id coloured by
 * gender, and the board name when the article has a post time. It also shows how long ago the
 * article was collected. CollectionActivity calls isInvalid and getItem by position to decide what
 * a tap does.
 */
package cn.galmevex.bbs.app.feature.collection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.model.CollectionArticle;

import com.bumptech.glide.Glide;
import com.paging.listview.PagingBaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class CollectionAdapter extends PagingBaseAdapter<CollectionArticle> {

    private Context context;
    /**
     * The id colours are resolved once in the constructor, so getView does no lookup per row.
     */
    private ColorStateList maleColor;
    private ColorStateList femaleColor;
    private ColorStateList unknownColor;

    public CollectionAdapter(Context context) {
        this.context = context;
        maleColor = androidx.core.content.ContextCompat.getColorStateList(context, R.color.userIdMale);
        femaleColor = androidx.core.content.ContextCompat.getColorStateList(context, R.color.userIdFemale);
        unknownColor = androidx.core.content.ContextCompat.getColorStateList(context, R.color.userIdUnknown);
    }

    // an article without a post time no longer exists
    public boolean isInvalid(int pos) {
        return items.get(pos).postTime == 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are plain positions, so they change whenever the list is reloaded.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle. A recycled row reuses the
        // ViewHolder in its tag, and every field below is set again so nothing from its previous
        // item remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.activity_collection_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CollectionArticle article = items.get(pos);

        viewHolder.title.setText(article.title);
        // A null user gets the default avatar and the label "原帖已删除" in the unknown colour.
        if (article.user == null) {
            Glide.with(context)
                    .load(R.mipmap.pic_face_default)
                    .into(viewHolder.head);

            viewHolder.userId.setText("原帖已删除");
            viewHolder.userId.setTextColor(unknownColor);
        } else if (article.user.gender != null) {
            Glide.with(context)
                    .load(article.user.faceUrl)
                    .into(viewHolder.head);

            viewHolder.userId.setText(article.user.id);
            // "m" and "f" pick the male and female colours, and any other gender string falls back
            // to the unknown colour.
            switch (article.user.gender) {
                case "m":
                    viewHolder.userId.setTextColor(maleColor);
                    break;
                case "f":
                    viewHolder.userId.setTextColor(femaleColor);
                    break;
                default:
                    viewHolder.userId.setTextColor(unknownColor);
                    break;
            }
        } else {
            // A user with a null gender keeps the id text but gets the default avatar instead of
            // faceUrl.
            Glide.with(context)
                    .load(R.mipmap.pic_face_default)
                    .into(viewHolder.head);

            viewHolder.userId.setText(article.user.id);
            viewHolder.userId.setTextColor(unknownColor);
        }


        // Uses the same postTime != 0 test as isInvalid. When postTime is 0, the board-name line
        // is hidden.
        if (article.postTime != 0) {
            viewHolder.postTime.setVisibility(View.VISIBLE);
            viewHolder.postTime.setText("发表于 " + article.boardName);
        } else {
            viewHolder.postTime.setVisibility(View.GONE);
        }

        // The collect time is formatted by PostFormatter.relativeTime and followed by "收录".
        viewHolder.addTime.setText(PostFormatter.relativeTime(article.createdTime) + " 收录");

        return convertView;
    }

    /**
     * Holds the five child views of a row, so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        public TextView title;
        public CircleImageView head;
        public TextView userId;
        public TextView postTime;
        public TextView addTime;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            head = (CircleImageView) view.findViewById(R.id.head);
            userId = (TextView) view.findViewById(R.id.user_id);
            postTime = (TextView) view.findViewById(R.id.post_time);
            addTime = (TextView) view.findViewById(R.id.add_time);
        }
    }
}
