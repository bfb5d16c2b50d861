/*
 * A settings section header that inflates setting_title into itself, takes its title from the
 * shared setting_item attribute and lets code show or hide its divider.
 */
package cn.galmevex.bbs.app.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;

public class SettingTitle extends LinearLayout {
    private View divider;
    private TextView titleView;

    public SettingTitle(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and finds the divider and title views.
     */
    public SettingTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.setting_title, this);
        divider = findViewById(R.id.divider);
        titleView = findViewById(R.id.title);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.setting_item);
        // Reads the same title attribute as SettingItem, and sets it even when absent.
        setTitle(a.getText(R.styleable.setting_item_item_title));
        a.recycle();
    }

    public void setDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
