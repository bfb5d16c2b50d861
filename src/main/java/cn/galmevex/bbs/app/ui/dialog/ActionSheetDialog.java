package cn.galmevex.bbs.app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.views.ResolverDrawerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的 ActionSheet
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Held as an Activity because the constructor casts the context, so a context that is not an
     * Activity throws ClassCastException.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Actions in display order; the adapter reads this list directly, so its size decides where
     * the cancel row falls.
     */
    private List<ActionItem> actions;
    private ActionItemClickListener itemClickListener;

    public ActionSheetDialog(Context context) {
        super(context, R.style.bottom_dialog_style);
        this.actions = new ArrayList<>();
        this.activity = (Activity) context;
    }

    /**
     * 添加元素点击事件
     * @param listener 监听器
     * @return 对象自身，方便链式调用
     */
    public ActionSheetDialog setOnItemClickListener(final ActionItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    /**
     * 增加新选项
     * @param list 待添加的新选项
     */
    public ActionSheetDialog addActions(List<ActionItem> list) {
        if (list != null) {
            // Appends, so repeated calls add up and duplicate items are kept; a null list is
            // ignored.
            actions.addAll(list);
        }
        return this;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_action, null);
        ((ResolverDrawerLayout) view).setOnDismissedListener(this::dismiss);
        setContentView(view);

        // 设置 recyclerView
        recyclerView = view.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        ActionAdapter actionAdapter = new ActionAdapter();
        recyclerView.setAdapter(actionAdapter);

        // 设置分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // 设置显示位置
        Window window = getWindow();
        if (window != null) {
            // 设置窗口宽度为充满全屏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置显示在底部
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // The enter and exit animation is applied only once the window's gravity really is
            // bottom.
            if (params.gravity == Gravity.BOTTOM) {
                //设置 Dialog 进入进出动画效果
                window.setWindowAnimations(R.style.bottom_dialog_animation);
            }
        }
    }

    public static class ActionItem {
        /**
         * Caller-chosen id for telling actions apart in the click listener; the dialog itself
         * never reads it.
         */
        public long itemId;
        private String title;
        /**
         * A color resource id, or -1 to keep the text color from the item layout.
         */
        private int textColor;

        public ActionItem(long itemId, String title, int textColor) {
            this.itemId = itemId;
            this.title = title;
            this.textColor = textColor;
        }
    }

    private class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row for the cancel entry: three actions give a count of 4, with cancel at
            // position 3.
            return actions.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last action is the cancel row (type 2); every earlier
            // position is an action (type 1).
            if (position == actions.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int customType) {
            // Type 1 inflates the action layout; any other type inflates the cancel layout.
            View view = LayoutInflater.from(activity).inflate(customType == 1 ? R.layout.dialog_action_item  : R.layout.dialog_action_item_cancel, recyclerView, false);
            return new ActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                final ActionItem item = actions.get(position);
                holder.titleText.setText(item.title);
                // A value of -1 skips the resource lookup and leaves the layout's color in place.
                if (item.textColor != -1) {
                    holder.titleText.setTextColor(ContextCompat.getColor(activity, item.textColor));
                }
                // The click handler is only attached if a listener was registered by bind time;
                // otherwise action rows do nothing when tapped.
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(v -> onActionClick(item, v));
                }
            } else {
                holder.itemView.setOnClickListener(v -> onCancelClick(v));
            }
        }

        private void onCancelClick(View view) {
            dismiss();
        }

        private void onActionClick(ActionItem item, View view) {
            // The sheet is dismissed before the listener is told which item was picked, and the
            // tapped row view is passed along.
            ActionSheetDialog.this.dismiss();
            itemClickListener.onItemClick(view, item);
        }
    }

    private class ActionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.text);
        }
    }

    /**
     * 元素点击监听器
     */
    public interface ActionItemClickListener {
        /**
         * 元素点击事件
         * @param view 被点击的元素
         * @param action 点击的元素
         */
        void onItemClick(View view, ActionItem action);
    }

}
