/*
 * Adapter for the section contents screen that flattens one Section into a single list, with
 * sub-section names first and then boards. It also handles adding and removing board favorites.
 * The star button on a board row stores the board name in pendingBoardName and shows a confirm
 * dialog. Confirming sends the request behind a progress dialog. The callback then flips
 * isFavorite on the matching boards, clears the favorite update mark and redraws the rows. Only
 * one pending name is held, so a dialog always acts on the most recently tapped board.
 */
package cn.galmevex.bbs.app.feature.section.sub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;
import cn.galmevex.bbs.app.ui.dialog.ProgressDialog;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Board;
import cn.galmevex.bbs.net.model.Section;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import de.hdodenhof.circleimageview.CircleImageView;

class SubSectionAdapter extends BaseAdapter {

    /**
     * Null until the first load succeeds. While it is null, or while subSections or boards is
     * null, getCount reports an empty list.
     */
    private Section section;
    private SubSectionActivity activity;
    private AlertDialog progressDialog;
    private MessageDialog cancelFavoriteDialog;
    private MessageDialog addFavoriteDialog;
    /**
     * Shared by both confirm dialogs and both callbacks. It is read when the request is sent and
     * again when the response arrives, to find the board to update.
     */
    private String pendingBoardName;


    /**
     * The dialogs are built once here and reused for every board; only pendingBoardName changes
     * between uses.
     */
    SubSectionAdapter(SubSectionActivity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        addFavoriteDialog = new MessageDialog(activity)
                .setMessage("将此版面加入收藏夹？")
                .setNegativeText("取消")
                .setPositiveButton("确认", view -> SubSectionAdapter.this.addFavorite(view));
        cancelFavoriteDialog = new MessageDialog(activity)
                .setMessage("确认取消收藏此版面？")
                .setNegativeText("取消")
                .setPositiveButton("确认", view -> SubSectionAdapter.this.cancelFavorite(view));
    }


    private void cancelFavorite(View view) {
        progressDialog.show();
        ApiClient.enqueue(ApiClient.getFavoriteService().unfavorite(0, pendingBoardName, 0), new CancelFavoriteCallback());
    }


    private void promptAddFavorite(Board board, View view) {
        pendingBoardName = board.name;
        addFavoriteDialog.show();
    }


    private void addFavorite(View view) {
        progressDialog.show();
        ApiClient.enqueue(ApiClient.getFavoriteService().favorite(0, pendingBoardName, 0), new AddFavoriteCallback());
    }


    private void promptCancelFavorite(Board board, View view) {
        pendingBoardName = board.name;
        cancelFavoriteDialog.show();
    }


    /**
     * Notifies the list itself each time the section is replaced.
     */
    public void setSection(Section section) {
        this.section = section;
        notifyDataSetChanged();
    }


    @Override public int getCount() {
        if (section != null && section.subSections != null && section.boards != null) {
            // Row total, for example 2 sub-sections and 5 boards give 7 rows: positions 0 to 1 are
            // sub-sections and 2 to 6 are boards.
            return section.subSections.length + section.boards.size();
        } else {
            return 0;
        }
    }


    @Override public Object getItem(int position) {
        if (section == null || section.boards == null) {
            return null;
        } else if (position < section.subSections.length) {
            return section.subSections[position];
        } else {
            // The board index is shifted by the sub-section count, so with 2 sub-sections,
            // position 3 maps to boards.get(1).
            return section.boards.get(position - section.subSections.length);
        }
    }


    @Override public long getItemId(int position) {
        return position;
    }


    /**
     * Two view types let ListView recycle sub-section rows and board rows separately, since they
     * use different layouts.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }


    // Sub-sections come first (type 0), followed by boards (type 1).
    @Override public int getItemViewType(int position) {
        return position < section.subSections.length ? 0 : 1;
    }


    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        // ListView only hands back a convertView of the same view type, so its tag holds a
        // ViewHolder built from the matching layout.
        if (convertView == null) {
            if (viewType == 0) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.activity_section_item, parent, false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.activity_sub_section_item, parent, false);
            }
            // The holder looks up the fields of both layouts. Ids missing from the inflated layout
            // leave that field null, and each branch below only touches the fields of its own
            // layout.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (viewType == 0) {
            holder.icon.setImageResource(ThemeHelper.getPrimaryColor(position));
            String name = (String) getItem(position);
            holder.title.setText("子分区 - " + name);
            // The first character of the name becomes the initial. The category label slot of the
            // shared section layout is hidden here.
            holder.initial.setText(name.substring(0, 1));
            holder.description.setVisibility(View.GONE);
        } else {
            Board board = (Board) getItem(position);
            holder.boardName.setText(board.description);
            holder.boardNameEn.setText(board.name);
            if (board.isFavorite) {
                holder.favoriteButton.setImageResource(R.mipmap.ic_star_full);
                // The listener is set again on every bind, so a recycled row never keeps a
                // previous board captured in its lambda.
                holder.favoriteButton.setOnClickListener((v) -> promptCancelFavorite(board, v));
            } else {
                holder.favoriteButton.setImageResource(R.mipmap.ic_star);
                holder.favoriteButton.setOnClickListener((v) -> promptAddFavorite(board, v));
            }
        }
        return convertView;
    }


    class ViewHolder {

        CircleImageView icon;
        TextView title;
        TextView initial;
        TextView description;
        TextView boardName;
        TextView boardNameEn;
        ImageView favoriteButton;


        public ViewHolder(View convertView) {
            icon = (CircleImageView) convertView.findViewById(R.id.bg);
            title = (TextView) convertView.findViewById(R.id.tv);
            initial = (TextView) convertView.findViewById(R.id.tv_big);
            description = (TextView) convertView.findViewById(R.id.description);
            boardName = (TextView) convertView.findViewById(R.id.board_name);
            boardNameEn = (TextView) convertView.findViewById(R.id.board_name_en);
            favoriteButton = (ImageView) convertView.findViewById(R.id.fav);
        }
    }


    private class AddFavoriteCallback implements ApiClient.ApiCallback {

        /**
         * On failure the favorite flag is left as it was; the error is shown and the progress
         * dialog closed.
         */
        @Override public void onFailure(ApiException ex) {
            activity.showError(ex);
            progressDialog.dismiss();
        }


        @Override public void onSuccess(BYRResult result) {
            // Every board with the pending name is updated, so duplicate entries in the list stay
            // consistent.
            for (Board board: section.boards) {
                if (board.name.equals(pendingBoardName)) {
                    board.isFavorite = true;
                }
            }
            // Clears the stored update mark for favorites, so favorites are no longer recorded as
            // up to date after this change.
            UpdateTimestamps.clearTimestamp("last_update_favorite_time");
            notifyDataSetChanged();
            activity.showMessage("收藏成功！");
            progressDialog.dismiss();
        }
    }


    private class CancelFavoriteCallback implements ApiClient.ApiCallback {

        @Override public void onFailure(ApiException ex) {
            activity.showError(ex);
            progressDialog.dismiss();
        }


        /**
         * Mirrors AddFavoriteCallback but sets isFavorite to false. notifyDataSetChanged then
         * redraws the star and switches its listener back to the add prompt.
         */
        @Override public void onSuccess(BYRResult result) {
            for (Board board: section.boards) {
                if (board.name.equals(pendingBoardName)) {
                    board.isFavorite = false;
                }
            }
            UpdateTimestamps.clearTimestamp("last_update_favorite_time");
            notifyDataSetChanged();
            activity.showMessage("取消收藏成功！");
            progressDialog.dismiss();
        }
    }
}
