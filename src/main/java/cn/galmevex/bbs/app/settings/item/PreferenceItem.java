/*
 * Base for one typed setting stored under key in SharedPreferences. attach supplies the
 * preferences, subclasses read the stored value in load and write value in save, and setValue
 * keeps memory and storage in step.
 */
package cn.galmevex.bbs.app.settings.item;

import android.content.SharedPreferences;

public abstract class PreferenceItem<T> {
    protected String key;
    protected T value;
    protected T defaultValue;

    protected SharedPreferences prefs;

    public T getValue() {
        return value;
    }

    protected abstract void save(SharedPreferences.Editor editor);
    public abstract void load();

    public void attach(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Updates the value in memory, then writes it in the background with apply. attach must have
     * been called, because prefs is used unconditionally.
     */
    public void setValue(T value) {
        this.value = value;
        SharedPreferences.Editor editor = prefs.edit();
        save(editor);
        editor.apply();
    }
}
