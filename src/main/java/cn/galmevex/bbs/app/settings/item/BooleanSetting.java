/*
 * Boolean preference item. load reads the key into value, falling back to the default, and save
 * writes value into the given editor. Each does nothing when prefs or the editor is null.
 */
package cn.galmevex.bbs.app.settings.item;

import android.content.SharedPreferences;

public class BooleanSetting extends PreferenceItem<Boolean> {

    public BooleanSetting(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void save(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putBoolean(key, value);
        }
    }

    @Override
    public void load() {
        if (prefs != null) {
            value = prefs.getBoolean(key, defaultValue);
        }
    }
}
