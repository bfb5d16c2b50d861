package cn.galmevex.bbs.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;

public class PaginationDialog extends BaseDialog {

    private String title;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public PaginationDialog(Context context) {
        super(context);
    }

    public PaginationDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public PaginationDialog setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PaginationDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pagination;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);

        TextView textView = findViewById(R.id.title);
        if (title != null) {
            textView.setText(title);
        }

        GridView grid = findViewById(R.id.grid);
        // Without an adapter the grid stays empty.
        if (adapter != null) {
            grid.setAdapter(adapter);
        }

        if (itemClickListener != null) {
            grid.setOnItemClickListener(itemClickListener);
        }
    }
}
