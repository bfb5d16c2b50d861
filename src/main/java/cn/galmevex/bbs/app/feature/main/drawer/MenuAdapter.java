/*
 * Fills the drawer's menu list from two parallel lists built in the constructor: a title and an
 * icon resource for each row. getItemCount is taken from the titles list. Each bound row's click
 * passes its position to onMenuSelected, which starts the activity for that slot or shows a
 * placeholder message. Adding an entry means adding to both lists at the same index and, if it
 * should open a screen, adding a matching case in onMenuSelected.
 */
package cn.galmevex.bbs.app.feature.main.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.develop.DeveloperActivity;
import cn.galmevex.bbs.app.feature.section.SectionActivity;
import cn.galmevex.bbs.app.feature.setting.SettingActivity;
import cn.galmevex.bbs.app.feature.vote.VoteListActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private Context context;
    /**
     * titles and icons are read by the same index, so they must keep the same length and order.
     */
    private List<String> titles;
    private List<Integer> icons;

    MenuAdapter(Context context) {
        this.context = context;
        titles = new ArrayList<>();
        titles.add("投票");
        titles.add("竞猜");
        titles.add("分区");
        titles.add("设置");
        titles.add("夜间");
        icons = new ArrayList<>();
        icons.add(R.mipmap.ic_drawer_vote);
        icons.add(R.mipmap.ic_drawer_bet);
        icons.add(R.mipmap.ic_drawer_section);
        icons.add(R.mipmap.ic_drawer_setting);
        icons.add(R.mipmap.ic_drawer_night);
    }

    /**
     * Positions are list indexes: 0, 2 and 3 start their activities, while 1 and 4 fall through to
     * default.
     */
    private void onMenuSelected(int position, View view) {
        switch (position) {
            case 0: // Vote
                VoteListActivity.start(context);
                break;
            case 2: // Section List
                SectionActivity.start(context);
                break;
            case 3: // Setting
                SettingActivity.start(context);
                break;
            case 5: // Developer
                DeveloperActivity.start(context);
                break;
            default:
                // The message needs a BaseActivity; with any other context the click does nothing.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showMessage("Ops，该功能正在开发中，敬请期待～");
                }
                break;
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMenuHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        bindMenuItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and the lists never change after construction, so each row keeps
        // its id.
        return position;
    }

    public MenuViewHolder inflateMenuHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MenuViewHolder(inflater
                .inflate(R.layout.activity_main_drawer_list_item, parent, false));
    }

    public void bindMenuItem(MenuViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.iconView.setImageResource(icons.get(position));

        // The lambda captures the position at bind time; since the list never changes, that
        // position stays correct.
        holder.itemView.setOnClickListener(v -> onMenuSelected(position, v));
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public MenuViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.drawer_list_item_text);
            iconView = (ImageView) view.findViewById(R.id.drawer_list_item_icon);
        }
    }
}
