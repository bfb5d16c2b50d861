/*
 * A settings row that inflates setting_item into itself and fills its title and optional subtitle
 * from XML attributes. A switch can then be shown and wired in one of two ways:
 * bindPreferenceToggle reads and writes a boolean in the default SharedPreferences under a key,
 * while bindToggle leaves storage to the caller. Both pass each change to an optional listener.
 * Only the two-argument constructor inflates the layout and looks up the child views.
 */
package cn.galmevex.bbs.app.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;

public class SettingItem extends LinearLayout {
    private TextView titleView;
    private TextView subTitleView;
    private Switch toggleSwitch;

    public SettingItem(Context context) {
        super(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.setting_item, this);
        // Plain rows take taps themselves; the bind methods turn this off once the switch handles
        // input.
        setClickable(true);
        titleView = findViewById(R.id.title);
        subTitleView = findViewById(R.id.sub_title);
        toggleSwitch = findViewById(R.id.toggle);

        // Reads the setting_item styleable, which SettingTitle shares; the array is recycled once
        // both values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.setting_item);
        CharSequence title = a.getText(R.styleable.setting_item_item_title);
        CharSequence subTitle = a.getText(R.styleable.setting_item_item_subtitle);
        a.recycle();

        // TextUtils.isEmpty covers a missing attribute (null) and an empty one alike, leaving the
        // layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            setSubTitle(subTitle);
        }
    }

    public void bindPreferenceToggle(String key, boolean defValue,
            OnToggleChangedListener toggleChangedListener) {
        setClickable(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored value, or defValue when the key is absent, sets the switch's starting state.
        boolean isToggled = preferences.getBoolean(key, defValue);
        toggleSwitch.setVisibility(VISIBLE);
        // The state is set before the listener is attached, so this initial value is neither
        // written back nor reported.
        toggleSwitch.setChecked(isToggled);
        toggleSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> saveAndNotifyToggle(preferences, key,
                        toggleChangedListener, buttonView, isChecked));
    }

    public void bindToggle(boolean isToggled, OnToggleChangedListener toggleChangedListener) {
        setClickable(false);
        toggleSwitch.setVisibility(VISIBLE);
        toggleSwitch.setChecked(isToggled);
        toggleSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> notifyToggle(toggleChangedListener, buttonView,
                        isChecked));
    }

    public void setSubTitle(CharSequence subTitle) {
        // Made visible on every call, so a subtitle set later from code also shows.
        subTitleView.setVisibility(VISIBLE);
        subTitleView.setText(subTitle);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private static void saveAndNotifyToggle(SharedPreferences preferences, String key,
            OnToggleChangedListener toggleChangedListener, CompoundButton buttonView,
            boolean isChecked) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the listener already reads the new value.
        preferences.edit().putBoolean(key, isChecked).apply();
        // A null listener is allowed; the change is still saved.
        if (toggleChangedListener != null) {
            toggleChangedListener.onToggleChanged(isChecked);
        }
    }

    private static void notifyToggle(OnToggleChangedListener toggleChangedListener,
            CompoundButton buttonView, boolean isChecked) {
        if (toggleChangedListener != null) {
            toggleChangedListener.onToggleChanged(isChecked);
        }
    }

    public interface OnToggleChangedListener {
        void onToggleChanged(boolean isChecked);
    }
}
