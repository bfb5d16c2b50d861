package cn.galmevex.bbs.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;
import cn.galmevex.bbs.common.util.ViewUtils;

public class ListDialog extends BaseDialog {

    private String title;
    /**
     * Labels shown in the list; they must be set before onCreate, since the adapter's count is
     * taken from this array's length.
     */
    private String[] items;
    /**
     * Parallel to items: row i reports values[i], so this array needs at least as many entries as
     * items.
     */
    private String[] values;
    private OnItemSelectListener listener;

    /**
     * Display mode; 1025 selects the bare-list layout, and any other value keeps the titled dialog
     * with its buttons.
     */
    private int style;

    public ListDialog(Context context) {
        super(context);
    }

    private void onItemClick(AdapterView parent, View view, int index, long id) {
        // Expects a listener to have been set; the value is reported before the dialog closes.
        listener.onItemSelect(values[index]);
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public ListDialog setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public ListDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public ListDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_list;
    }

    public ListDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public ListDialog setValues(String[] values) {
        this.values = values;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        TextView textView = findViewById(R.id.title);
        textView.setText(title);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener((parent, view, i, id) -> onItemClick(parent, view, i, id));
        TextView btnCancel = findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(v -> onCancelClick(v));
        // 菜单样式：去掉标题和按钮，只显示列表
        if (style == 1025) {
            findViewById(R.id.dialog_root).setPadding(0, 0, 0, 0);
            ViewUtils.setVisibility(textView, View.GONE);
            ViewUtils.setVisibility(findViewById(R.id.button_layout), View.GONE);
            // A 1 px divider between rows in this mode.
            listView.setDividerHeight(1);
            // Wraps the list's height so the dialog shrinks to fit its rows.
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(String value);
    }

    private class ListAdapter extends BaseAdapter {

        class ListItemHolder {
            TextView textView;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            ListItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_item, parent, false);
                holder = new ListItemHolder();
                holder.textView = convertView.findViewById(R.id.text);
                // The text size is set only when a row view is first inflated; recycled rows keep
                // the size they already have.
                if (style == 1025) {
                    holder.textView.setTextSize(16);
                }
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            holder.textView.setText(items[position]);
            return convertView;
        }
    }
}
