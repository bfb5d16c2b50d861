/*
 * Turns each notification entry into one list row showing an avatar, the sender id, a label for
 * whether the entry is a reply or a mention, the title and a relative time. Rows are recycled
 * through a holder stored in each view's tag, so every branch in getView resets the colours, alpha
 * and click listeners it touches. Read entries are drawn grey and slightly faded; unread entries
 * colour the id by the sender's gender. The entry list is inherited from the paging base adapter
 * and is changed in place by markAllRead.
 */
package cn.galmevex.bbs.app.feature.notify.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.model.Refer;

import com.bumptech.glide.Glide;
import com.paging.listview.PagingBaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class NotifyAdapter extends PagingBaseAdapter<Refer> {

    /**
     * Used to inflate rows, to load avatars through Glide and to start the user screen.
     */
    private Context context;

    /**
     * The colours are resolved once here, so getView does no resource lookups for each row.
     */
    private final ColorStateList maleColor;
    private final ColorStateList femaleColor;
    private final ColorStateList unknownColor;
    private final int greyColor;
    private final int blackColor;

    NotifyAdapter(Context context) {
        this.context = context;
        maleColor = ContextCompat.getColorStateList(context, R.color.userIdMale);
        femaleColor = ContextCompat.getColorStateList(context, R.color.userIdFemale);
        unknownColor = ContextCompat.getColorStateList(context, R.color.userIdUnknown);
        greyColor = ContextCompat.getColor(context, R.color.grey);
        blackColor = ContextCompat.getColor(context, R.color.md_black_87);
    }

    /**
     * Only flips the in-memory flags and redraws; the caller must save the list and update the
     * unread counters itself.
     */
    void markAllRead() {
        for (Refer refer : items) {
            refer.isRead = true;
        }
        notifyDataSetChanged();
    }

    public boolean isReferListEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns the adapter's own list, not a copy, so saving it stores exactly what the list shows.
     */
    List<Refer> getRefers() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is reloaded or
        // appended to.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewHolder holder;
        // A holder is built only when a row is first inflated; recycled rows reuse the views it
        // found.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_notify_fragment_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.head);
            holder.idText = convertView.findViewById(R.id.id);
            holder.typeText = convertView.findViewById(R.id.type);
            holder.titleText = convertView.findViewById(R.id.title);
            holder.timeText = convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Refer refer = items.get(position);

        // Without a user, as for a deleted post, the id shows the deleted-post label and opens
        // nothing.
        holder.idText.setText(refer.user == null ? "原帖已删除" : refer.user.id);
        // A null listener clears any click handler left on a recycled row by an earlier entry that
        // had a user.
        holder.idText.setOnClickListener(refer.user == null ? null : v -> onIdClick(refer, v));

        // Falls back to the default face when there is no user or no face URL, and clears the
        // avatar click so a recycled row cannot open an earlier entry's user.
        if (refer.user == null || refer.user.faceUrl == null) {
            Glide.with(context)
                    .load(R.mipmap.pic_face_default)
                    .into(holder.avatar);
            holder.avatar.setOnClickListener(null);
        } else {
            Glide.with(context)
                    .load(refer.user.faceUrl)
                    .into(holder.avatar);
            holder.avatar.setOnClickListener(v -> onAvatarClick(refer, v));
        }

        // Both branches set alpha and both text colours, because a recycled row may still carry
        // the other state.
        if (refer.isRead) {
            holder.titleText.setTextColor(greyColor);
            holder.idText.setTextColor(greyColor);
            // 已读显示灰暗颜色
            holder.avatar.setAlpha(0.8f);
        } else {
            // 未读正常显示
            holder.avatar.setAlpha(1.0f);
            holder.titleText.setTextColor(blackColor);
            if (refer.user == null || refer.user.gender == null) {
                holder.idText.setTextColor(unknownColor);
            } else {
                // Only "m" and "f" get gendered colours; any other value, such as an empty string,
                // falls through to the unknown colour.
                switch (refer.user.gender) {
                    case "m":
                        holder.idText.setTextColor(maleColor);
                        break;
                    case "f":
                        holder.idText.setTextColor(femaleColor);
                        break;
                    default:
                        holder.idText.setTextColor(unknownColor);
                }
            }
        }

        holder.titleText.setText(refer.title);
        holder.timeText.setText(PostFormatter.relativeTime(refer.time));
        // The description is set to "at" or "reply" when the fragment merges the two feeds;
        // anything other than "reply" gets the mention label.
        if (refer.description.equals("reply")) {
            holder.typeText.setText("回复了你的文章");
        } else {
            holder.typeText.setText("在文章中提到了你");
        }

        return convertView;
    }

    /**
     * Only attached when the entry has a user, so refer.user is non-null here.
     */
    private void onAvatarClick(Refer refer, View view) {
        UserActivity.startWithUser(context, refer.user);
    }

    private void onIdClick(Refer refer, View view) {
        UserActivity.startWithUser(context, refer.user);
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row, not once per bind.
     */
    private static class ViewHolder {
        public CircleImageView avatar;
        public TextView idText;
        public TextView typeText;
        public TextView titleText;
        public TextView timeText;
    }
}
