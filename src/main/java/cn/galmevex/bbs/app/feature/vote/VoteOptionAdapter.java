/*
 * Shows the options of one vote as radio buttons or check boxes, each with a result bar, and turns
 * taps into changes of the shared selection list. getView records each position's button in
 * checkBoxes so that toggleOption can flip it. It also sizes each bar from the option's share of
 * participants. getView reads vote, selected and barWidth, and VoteActivity sets all three before
 * it calls notifyDataSetChanged.
 */
package cn.galmevex.bbs.app.feature.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.net.model.Vote;
import cn.galmevex.bbs.net.model.VoteOption;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoteOptionAdapter extends BaseAdapter {
    Vote vote;
    List<Integer> selected;
    /**
     * Maps an option index to the button last bound for that index.
     */
    Map<Integer, CompoundButton> checkBoxes = new HashMap<>();
    Set<FrameLayout> bars = new HashSet<>();
    int barWidth = 0;


    Context context;

    public VoteOptionAdapter(Context context) {
        this.context = context;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    public void setSelected(List<Integer> selected) {
        this.selected = selected;
    }

    /**
     * index is an option index, not a list position. Voted votes and out-of-range indexes are ignored.
     */
    public void toggleOption(int index) {
        if(vote.voted != null) {
            return;
        }

        if(index < 0 || index >= vote.options.size()) {
            return;
        }

        // Single choice first unchecks every known button and empties the selection, so the click
        // below leaves exactly this option chosen.
        if(vote.type == Vote.TYPE_SINGLE_CHOICE) {
            for(CompoundButton cb : checkBoxes.values()) {
                cb.setChecked(false);
            }

            selected.clear();
        }

        // performClick toggles the button's checked state, and the viid list is toggled the same
        // way; e.g. tapping viid 5 twice adds it and then removes it.
        checkBoxes.get(index).performClick();

        int viid = vote.options.get(index).viid;
        if(!selected.contains(viid)) {
            selected.add(viid);
        } else {
            selected.remove((Integer) viid);
        }
    }

    @Override
    public int getCount() {
        if(vote == null) return 0;
        return vote.options.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OptionHolder holder;

        VoteOption option = vote.options.get(i);

        if(view == null) {
            holder = new OptionHolder();

            view = LayoutInflater.from(context)
                    .inflate(R.layout.activity_vote_choice, viewGroup, false);

            holder.bar = view.findViewById(R.id.bar);

            // The button kind is fixed when a row is inflated, from the vote type at that moment.
            if(vote.type == Vote.TYPE_SINGLE_CHOICE) {
                holder.button = view.findViewById(R.id.radio);
            } else {
                holder.button = view.findViewById(R.id.check);
            }

            view.setTag(holder);

            bars.add(holder.bar);
        } else {
            holder = (OptionHolder) view.getTag();
        }

        holder.button.setVisibility(View.VISIBLE);
        holder.button.setText(option.label);
        checkBoxes.put(i, holder.button);

        // A voted vote shows the options the server recorded; otherwise the local selection is
        // shown.
        if(vote.voted != null) {
            List<Integer> votedOptions = vote.voted.viid;
            holder.button.setChecked(votedOptions.contains(option.viid));
        } else {
            holder.button.setChecked(selected.contains(option.viid));
        }

        if(barWidth > 0) {
            if(vote.userCount > 0) {
                ViewGroup.LayoutParams layoutParams = holder.bar.getLayoutParams();
                // The width scales with this option's share of participants, and multiplying first
                // keeps integer precision, e.g. 600 * 3 / 10 = 180 pixels; the userCount check
                // avoids dividing by zero.
                layoutParams.width = barWidth * option.num / vote.userCount;
            }
        }

        return view;
    }

    private static class OptionHolder {
        CompoundButton button;
        FrameLayout bar;
    }
}
