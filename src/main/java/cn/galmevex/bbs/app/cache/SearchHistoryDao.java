/*
 * Keeps up to five recent search keywords in the "search_history" table, ordered by hid with 1 for
 * the newest. Adding runs on a background thread and is skipped when the "setting_search_history"
 * preference is off, which is on by default. Each add reads the current list, moves or inserts the
 * keyword at the front, trims it, and rewrites the table.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    /**
     * Ordering by hid gives newest first, since saveSearchHistory numbers rows from 1 at the
     * front.
     */
    public static List<String> getSearchHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from search_history ORDER BY hid";
        Cursor cursor = db.rawQuery(sql, null);

        List<String> keywords = new ArrayList<>();
        cursor.moveToFirst();
        int id = cursor.getColumnIndex("mValue");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            keywords.add(cursor.getString(id));
        }

        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return keywords;
    }

    /**
     * The preference is read inside the background task, so it is checked when the write runs, not
     * when this is called.
     */
    public static void addSearchHistoryAsync(final String keyword) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                boolean searchHistory = sp.getBoolean("setting_search_history", true);
                if (searchHistory) saveSearchHistory(keyword);
                return null;
            }
        }.execute();
    }

    public static void clearSearchHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("search_history", null, null);
        DatabaseHelper.getInstance().closeDatabase();
    }

    private static void saveSearchHistory(String keyword) {
        // This open and the one inside getSearchHistory nest: the count goes 1, 2, then back to 1,
        // so the database stays open for the rewrite below.
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();

        // move the keyword to the front and keep at most 5 entries
        List<String> history = getSearchHistory();
        for (int i = 0; i < history.size(); ++i) {
            if (history.get(i).equals(keyword)) {
                history.remove(i);
                break;
            }
        }
        // Trimming to four before adding caps the list at five: five old keywords not including
        // the new one become four, and the new one makes five again.
        while (history.size() >= 5) {
            history.remove(history.size() - 1);
        }

        history.add(0, keyword);
        db.delete("search_history", null, null);
        for (int i = 0; i < history.size(); ++i) {
            ContentValues values = new ContentValues();
            values.put("hid", i + 1);
            values.put("mValue", history.get(i));
            db.insert("search_history", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
