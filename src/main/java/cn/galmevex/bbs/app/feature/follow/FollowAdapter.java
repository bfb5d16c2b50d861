/*
 * Row adapter for FollowActivity with no data of its own; it counts and draws from the activity's
 * users field. The activity must call notifyDataSetChanged after replacing that field. Each row
 * shows the avatar, the id, an optional username subtitle, and a FollowButton whose callback is
 * the activity's followCallback.
 */
package cn.galmevex.bbs.app.feature.follow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.util.ViewUtils;
import cn.galmevex.bbs.net.model.User;

import com.bumptech.glide.Glide;

public class FollowAdapter extends BaseAdapter {
    FollowAdapter(FollowActivity activity) {
        this.activity = activity;
    }

    private FollowActivity activity;

    @Override
    public int getCount() {
        return activity.users == null ? 0 : activity.users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself instead of a User, so callers index the activity's list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewHolder holder;

        // The FollowButton callback is set only when a row is first inflated. Recycled rows keep
        // it through the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_follow_item, parent, false);
            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.head);
            holder.nameText = (TextView) convertView.findViewById(R.id.title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.sub_title);
            holder.followButton = (FollowButton) convertView.findViewById(R.id.follow);
            holder.followButton.setCallback(activity.followCallback);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User user = activity.users == null ? null : activity.users.get(position);

        if (user != null) {
            Glide.with(activity)
                    .load(user.faceUrl)
                    .into(holder.avatar);
            holder.nameText.setText(user.id);

            // The subtitle appears only when the username is non-empty and differs from the id.
            // For example, id "abc" with username "ABC" shows "ABC" under "abc".
            if (TextUtils.isEmpty(user.username) || user.username.equals(user.id)) {
                ViewUtils.setVisibility(holder.subtitleText, View.GONE);
            } else {
                ViewUtils.setVisibility(holder.subtitleText, View.VISIBLE);
                holder.subtitleText.setText(user.username);
            }

            // Called on every getView, so a recycled button switches to this row's user and state.
            holder.followButton.bindUser(user);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView subtitleText;
        FollowButton followButton;
    }
}
