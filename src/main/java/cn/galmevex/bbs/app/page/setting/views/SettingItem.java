/*
 * A settings row inflated from cv_setting_item, holding a title, an optional summary and a switch.
 * The attribute constructor fills the title and summary from the setting_item styleable.
 * bindSwitch turns the row into a toggle backed by the default SharedPreferences.
 */
package cn.galmevex.bbs.app.page.setting.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;

public class SettingItem extends LinearLayout {

  private TextView titleView;
  private TextView summaryView;
  private android.widget.Switch switchView;

  public SettingItem(Context context) {
    super(context);
  }

  public SettingItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    View.inflate(context, R.layout.cv_setting_item, this);
    setClickable(true);

    titleView = (TextView) findViewById(R.id.title);
    summaryView = (TextView) findViewById(R.id.summary);
    switchView = (android.widget.Switch) findViewById(R.id.switch_button);

    // 匹配自定义的属性
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.setting_item);
    // Indices 0 and 1 of setting_item are read as the title and summary. The array is recycled
    // right after reading, as TypedArray requires.
    CharSequence title = ta.getText(0);
    CharSequence summary = ta.getText(1);
    ta.recycle();

    // 设置标题
    if (!TextUtils.isEmpty(title)) {
      setTitle(title);
    }

    // 设置汇总信息
    if (!TextUtils.isEmpty(summary)) {
      setSummary(summary);
    }
  }

  public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  public void bindSwitch(String key, boolean defaultValue, SettingCallback callback) {
    // Once the switch carries the setting, the row itself stops taking clicks.
    setClickable(false);

    // 获取设置
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
    // When nothing is stored under key, defaultValue decides the initial state, and the settings
    // screen passes true for every toggle.
    boolean isEnabled = sp.getBoolean(key, defaultValue);

    // 显示开关
    switchView.setVisibility(VISIBLE);
    switchView.setChecked(isEnabled);
    switchView.setOnCheckedChangeListener(new SwitchChangeListener(this, sp, key, callback));
  }

  public void setSummary(CharSequence summary) {
    summaryView.setVisibility(VISIBLE);
    summaryView.setText(summary);
  }
}
