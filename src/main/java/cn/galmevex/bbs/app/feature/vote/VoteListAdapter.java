/*
 * Binds one row per vote in the paged vote list: title, relative start time, participant count and
 * author. Rows reuse recycled views through a VoteItemHolder kept in the view's tag. The author
 * line is styled by three cases: no user, a user without a gender, and a user whose gender picks
 * the name colour.
 */
package cn.galmevex.bbs.app.feature.vote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.net.model.Vote;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoteListAdapter extends com.paging.listview.PagingBaseAdapter<Vote> {
    Context context;

    @Override
    public int getCount() {
        // Counts only the stored votes, so a paging footer's position is never a vote position;
        // VoteListActivity relies on this to ignore footer taps.
        return items.size();
    }

    public VoteListAdapter(Context context) {
        this.context = context;
    }

    public Vote getVote(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getVote(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a vote across reloads.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Vote vote = getVote(i);
        LayoutInflater inflater = LayoutInflater.from(context);
        VoteItemHolder holder;

        // The colours are looked up on every bind, for whichever of the three branches below
        // applies.
        ColorStateList userIdMale = ContextCompat.getColorStateList(context, R.color.userIdMale);
        ColorStateList userIdFemale = ContextCompat.getColorStateList(context, R.color.userIdFemale);
        ColorStateList userIdUnknown = ContextCompat.getColorStateList(context, R.color.userIdUnknown);

        // A new row finds its child views once and stores them in its tag; a recycled row reuses
        // them.
        if(view == null) {
            view = inflater.inflate(R.layout.activity_vote_list_item, viewGroup, false);
            holder = new VoteItemHolder();

            holder.title = view.findViewById(R.id.title);
            holder.head = view.findViewById(R.id.head);
            holder.userId = view.findViewById(R.id.user_id);
            holder.updateTime = view.findViewById(R.id.last_update_time);
            holder.replyCount = view.findViewById(R.id.reply_num);

            view.setTag(holder);
        } else {
            holder = (VoteItemHolder) view.getTag();
        }

        // set item view style
        view.setBackgroundResource(R.color.white);

        holder.title.setText(vote.title);
        holder.updateTime.setText(PostFormatter.relativeTime(vote.startTime) + "更新");
        holder.replyCount.setText(vote.userCount + " 人参与");

        // set user info
        if(vote.user == null) {
            // With no user the row gets the default face and the placeholder text in the unknown
            // colour.
            Glide.with(context).load(R.mipmap.pic_face_default).into(holder.head);

            holder.userId.setText("原帖已删除");
            holder.userId.setTextColor(userIdUnknown);

        } else if(vote.user.gender == null) {
            // A user without a gender also gets the default face rather than faceUrl.
            Glide.with(context).load(R.mipmap.pic_face_default).into(holder.head);

            holder.userId.setText(vote.user.id);
            holder.userId.setTextColor(userIdUnknown);

        } else {
            Glide.with(context).load(vote.user.faceUrl).into(holder.head);

            holder.userId.setText(vote.user.id);

            String gender = vote.user.gender;
            // Only "m" and "f" pick a gendered colour; any other value falls to the unknown
            // colour.
            switch (gender) {
                case "m":
                    holder.userId.setTextColor(userIdMale);
                    break;
                case "f":
                    holder.userId.setTextColor(userIdFemale);
                    break;
                default:
                    holder.userId.setTextColor(userIdUnknown);
            }
        }

        return view;
    }

    private static class VoteItemHolder {
        public TextView title;
        public CircleImageView head;
        public TextView userId;
        public TextView updateTime;
        public TextView replyCount;
    }
}
