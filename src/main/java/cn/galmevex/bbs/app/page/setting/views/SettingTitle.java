/*
 * A section heading inflated from cv_setting_title, with a title and a divider. The title comes
 * from index 0 of the setting_item styleable, and setDividerVisible shows or removes the divider.
 */
package cn.galmevex.bbs.app.page.setting.views;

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

  public SettingTitle(Context context, AttributeSet attrs) {
    super(context, attrs);

    View.inflate(context, R.layout.cv_setting_title, this);

    divider = findViewById(R.id.divider);
    titleView = (TextView) findViewById(R.id.title);

    // 匹配自定义的属性
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_item);
    setTitle(ta.getText(0));
    ta.recycle();
  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public void setDividerVisible(boolean visible) {
    // GONE is used rather than INVISIBLE, so a hidden divider leaves no gap.
    divider.setVisibility(visible ? VISIBLE : GONE);
  }
}
