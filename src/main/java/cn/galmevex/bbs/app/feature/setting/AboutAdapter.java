/*
 * Adapts the about screen's fixed team list to a ListView. Each row is drawn from a loaded User
 * when one is present, and otherwise from built-in id, gender and avatar arrays. The activity
 * hands in its users array through setUsers, which swaps the reference and redraws; the row count
 * is fixed by the built-in ids, not by that array. getView reuses rows through a view holder,
 * loads the avatar with Glide and colours the id by gender.
 */
package cn.galmevex.bbs.app.feature.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.net.model.User;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class AboutAdapter extends BaseAdapter {

    /**
     * Stored in each inflated row's tag, so recycled rows skip the view lookups.
     */
    public class AboutViewHolder {
        public CircleImageView avatar;
        public TextView idView;
        public TextView contentView;
        public View divider;
    }

    /**
     * These arrays are parallel: index i in each describes the same person, in the same order as
     * the activity's id list.
     */
    private String userIds[] = new String[] {"dev_alpha", "dev_bravo", "designer_c", "backend_d", "backend_e"};
    private String[] genders = new String[] {"m", "m", "n", "m", "m"};
    private String[] positions = new String[] {"Android 开发者", "Android 开发者", "设计师", "后台开发者", "后台开发者"};
    private String[] faceUrls = new String[] {
            "http://static.bbs.example/uploadFace/D/dev_alpha.7008.jpg",
            "http://static.bbs.example/uploadFace/D/dev_bravo.8935.jpg",
            "http://static.bbs.example/uploadFace/D/designer_c.8278.jpg",
            "http://static.bbs.example/uploadFace/B/backend_d.9268.jpg",
            "http://static.bbs.example/uploadFace/B/backend_e.4610.jpg"};

    /**
     * Indexed by list position; it must hold at least getCount entries, since getView reads
     * users[position].
     */
    private User[] users;
    private ColorStateList maleColor;
    private ColorStateList femaleColor;
    private ColorStateList unknownColor;

    private Context context;

    AboutAdapter(Context context) {
        this.context = context;
        // Starts as all nulls, so rows drawn before setUsers use the built-in fallbacks.
        users = new User[positions.length];
        maleColor = ContextCompat.getColorStateList(context, R.color.userIdMale);
        femaleColor = ContextCompat.getColorStateList(context, R.color.userIdFemale);
        unknownColor = ContextCompat.getColorStateList(context, R.color.userIdUnknown);
    }

    void setUsers(User[] users) {
        // The caller's array reference is kept, so later writes into it by the caller show up on
        // the next redraw.
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AboutViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_about_item, parent, false);
            holder = new AboutViewHolder();
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.head);
            holder.idView = (TextView)convertView.findViewById(R.id.id);
            holder.contentView = (TextView)convertView.findViewById(R.id.content);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (AboutViewHolder)convertView.getTag();
        }

        User user = users[position];

        // Fallbacks apply only when the whole user is missing; a loaded user's own values are used
        // as they are.
        String faceUrl = user == null ? faceUrls[position] : user.faceUrl;
        String id = user == null ? userIds[position] : user.id;
        String gender = user == null ? genders[position] : user.gender;
        // The role text always comes from the built-in list, even for a loaded user.
        String intro = positions[position];

        // A recycled row gets a fresh load into the same image view, replacing the previous row's
        // avatar.
        Glide.with(context)
                .load(faceUrl)
                .into(holder.avatar);
        holder.idView.setText(id);
        // Only m and f get their own colour; any other value, such as the n at index 2, uses the
        // unknown colour.
        switch (gender) {
            case "m":
                holder.idView.setTextColor(maleColor);
                break;
            case "f":
                holder.idView.setTextColor(femaleColor);
                break;
            default:
                holder.idView.setTextColor(unknownColor);
                break;
        }

        holder.contentView.setText(intro);

        return convertView;
    }
}
