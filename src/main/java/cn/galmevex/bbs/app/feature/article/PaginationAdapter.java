/*
 * Supplies one row per page to the list in the page-picker dialog. Each row shows a one-based page
 * number in a fixed text color. The row count is the current Pagination's page total, so the list
 * is empty until setPagination passes one in. Each setPagination call redraws the list, and rows
 * reuse recycled views through a holder kept in the view tag.
 */
package cn.galmevex.bbs.app.feature.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.net.model.Pagination;

public class PaginationAdapter extends BaseAdapter {
    private Context context;
    private Pagination pagination;
    private int color;

    public PaginationAdapter(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    /**
     * notifyDataSetChanged makes the list call getCount again, so a new page total shows at once;
     * passing null empties the list.
     */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pagination == null ? 0 : pagination.pageAll;
    }

    @Override
    public Object getItem(int position) {
        // The item is only its position, and PaginationController turns a clicked position into a
        // page with position + 1.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        PageNumberHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_pagination_item, parent, false);

            holder = new PageNumberHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.num);

            convertView.setTag(holder);
        } else {
            holder = (PageNumberHolder) convertView.getTag();
        }

        // Positions are zero-based and pages one-based: position 0 shows "1", and with pageAll 5
        // the last row, position 4, shows "5".
        holder.numberText.setText(String.valueOf(position + 1));
        holder.numberText.setTextColor(color);

        return convertView;
    }

    private static class PageNumberHolder {
        TextView numberText;
    }
}
