/*
 * Lazily created holder of typed app settings backed by a private preferences file. The
 * constructor first registers each setting with its default, then attaches every registered item
 * to the preferences and loads its stored value. As a result, the fields are ready once
 * getInstance returns.
 */
package cn.galmevex.bbs.app.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.settings.item.BooleanSetting;
import cn.galmevex.bbs.app.settings.item.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    private static AppSettings instance;

    private SharedPreferences preferences;

    private List<PreferenceItem> preferenceItems = new ArrayList<>();

    public BooleanSetting mainBackToFinish;

    /**
     * Adds the item to the list that loadValues walks; a setting that is not registered is never
     * attached or loaded.
     */
    private <T extends PreferenceItem> T register(T setting) {
        preferenceItems.add(setting);
        return setting;
    }

    public static AppSettings getInstance() {
        // Creation needs App's onCreate to have run already, because the constructor reads
        // App.getInstance().
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private void loadValues() {
        for (PreferenceItem item : preferenceItems) {
            item.attach(preferences);
            item.load();
        }
    }

    private void initDefaults() {
        // The default of false applies until a stored value exists.
        mainBackToFinish = register(new BooleanSetting("main_back_to_finish", false));
    }

    private AppSettings() {
        this.preferences = App.getInstance().getSharedPreferences("byr_settings", Context.MODE_PRIVATE);
        initDefaults();
        loadValues();
    }
}
