/*
 * Turns a User into a list of label/value rows for the profile's ListView. bindUser rebuilds the
 * whole list on each call and notifies the view. It adds a follow-status row only when the
 * activity's followState has statusText, so the activity refreshes that state first. getView
 * reuses row views through an ItemViewHolder kept as the view tag, which UserActivity reads back
 * on item clicks.
 */
package cn.galmevex.bbs.app.feature.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.model.User;

import java.util.ArrayList;
import java.util.List;

class UserInfoAdapter extends BaseAdapter {
    private UserActivity activity;
    private List<InfoItem> items;

    UserInfoAdapter(UserActivity activity) {
        this.activity = activity;
    }

    void bindUser(User user) {
        // The list is created on the first bind and reused afterwards, so getCount reports 0 until
        // then.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.add(new InfoItem("等级", user.level));
        items.add(new InfoItem("积分", user.score));
        items.add(new InfoItem("生命力", user.life));

        // Without a status the list has 8 rows; with one it has 9, inserted after 生命力.
        if (activity.followState != null && activity.followState.statusText != null) {
            items.add(new InfoItem("关注状态", activity.followState.statusText));
        }

        // An online user shows 当前状态/在线; otherwise 最后在线 with the last login time formatted as a
        // relative time.
        String onlineTitle = user.isOnline ? "当前状态" : "最后在线";
        String onlineValue = user.isOnline ? "在线" : PostFormatter.relativeTime(user.lastLoginTime);
        items.add(new InfoItem(onlineTitle, onlineValue));

        items.add(new InfoItem("星座", user.astro));
        items.add(new InfoItem("QQ", user.qq));
        items.add(new InfoItem("MSN", user.msn));
        items.add(new InfoItem("主页", user.homePage));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Rows are not exposed here; click handling reads the text from the row's holder instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the rows are rebuilt on every bind.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ItemViewHolder holder;
        // A new row is inflated only when no recycled view is given; recycled rows already carry
        // their holder as a tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_user_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final InfoItem item = items.get(position);
        holder.titleView.setText(item.label);
        holder.contentView.setText(item.value);
        return convertView;
    }

    /**
     * Public so UserActivity can cast a clicked row's tag and read contentView.
     */
    public class ItemViewHolder {
        public TextView titleView;
        public TextView contentView;
    }

    private class InfoItem {
        String label;
        String value;

        /**
         * Numeric fields pick this overload at compile time and are stored as decimal text, e.g.
         * 1200 becomes "1200".
         */
        InfoItem(String label, long value) {
            this.label = label;
            this.value = String.valueOf(value);
        }

        /**
         * Text values are stored as given, so a null field shows as empty text in its row.
         */
        InfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
