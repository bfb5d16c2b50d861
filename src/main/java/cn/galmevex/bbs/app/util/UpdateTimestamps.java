/*
 * Keeps last-update times for named keys in the default shared preferences, in whole seconds since
 * the epoch, with -1 meaning never updated; isStale compares the current time against them.
 */
package cn.galmevex.bbs.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.galmevex.bbs.app.base.App;

import java.util.Date;

public class UpdateTimestamps {
    /**
     * Read once when the class loads, so the App instance must already exist by then.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    public static void resetAll() {
        String[] list = new String[]{"last_update_user_time",
                "last_update_timeline_time",
                "last_update_topten_time",
                "last_update_favorite_time",
                "last_update_mail_time",
                "last_update_message_time",
                "last_update_section_time",
                "last_update_collection_time"};

        for (String str : list) {
            clearTimestamp(str);
        }
    }

    public static void markUpdated(String key) {
        final int now = (int) (new Date().getTime() / 1000);
        prefs.edit().putInt(key, now).apply();
    }

    public static boolean isStale(String key, int staleSeconds) {
        int mark = prefs.getInt(key, -1);
        final int now = (int) (new Date().getTime() / 1000);
        // The check is strictly greater: marked at 1000 with staleSeconds 300, a now of 1300 is
        // fresh and 1301 is stale.
        return mark == -1 || now - mark > staleSeconds;
    }

    public static void clearTimestamp(String key) {
        prefs.edit().putInt(key, -1).apply();
    }
}
