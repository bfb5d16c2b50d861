/*
 * Records up to twenty recently opened threads in the "threads_history" table, storing only board
 * name, thread id and title, with hid 1 for the newest. Adding runs on a background thread and
 * only when the "setting_threads_history" preference is on, which is the default. Each add reads
 * the list, moves the thread to the front, trims it, and rewrites every row. Reads give back
 * Article objects with just those three fields set.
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
import cn.galmevex.bbs.net.model.Article;

import java.util.ArrayList;
import java.util.List;

public class ThreadsHistoryDao {

    /**
     * Only boardName, groupId and title are filled in; every other Article field keeps its
     * default.
     */
    public static List<Article> getThreadsHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from threads_history ORDER BY hid";
        Cursor cursor = db.rawQuery(sql, null);

        List<Article> articles = new ArrayList<>();

        cursor.moveToFirst();
        int boardColumn = cursor.getColumnIndex("board_name");
        int gidColumn = cursor.getColumnIndex("gid");
        int titleColumn = cursor.getColumnIndex("title");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            Article article = new Article();
            article.boardName = cursor.getString(boardColumn);
            article.groupId = cursor.getLong(gidColumn);
            article.title = cursor.getString(titleColumn);
            articles.add(article);
        }

        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return articles;
    }

    /**
     * The preference is checked inside the background task, when the write runs.
     */
    public static void addThreadHistoryAsync(final Article article) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
                boolean threadsHistory = sp.getBoolean("setting_threads_history", true);
                if (threadsHistory) {
                    saveThreadHistory(article);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Two entries count as the same thread when board name and thread id both match, whatever
     * their titles, so reopening a thread whose title has changed replaces the old row.
     */
    private static boolean isSameThread(Article article0, Article article1) {
        return article0.boardName.equals(article1.boardName) && article0.groupId == article1.groupId;
    }

    public static void clearThreadsHistory() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("threads_history", null, null);
        DatabaseHelper.getInstance().closeDatabase();
    }

    private static void saveThreadHistory(Article article) {
        // Opened before getThreadsHistory, whose own open and close then only move the count from
        // 2 to 1, so the database stays open for the rewrite.
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();

        // move the thread to the front and keep at most 20 entries
        List<Article> history = getThreadsHistory();
        for (int i = 0; i < history.size(); ++i) {
            if (isSameThread(history.get(i), article)) {
                history.remove(i);
                break;
            }
        }
        // Trimming to nineteen before the insert caps the list at twenty: twenty older threads
        // become nineteen, and the new one makes twenty.
        while (history.size() >= 20) {
            history.remove(history.size() - 1);
        }

        // The newest thread goes to the front so it is written with hid 1.
        history.add(0, article);
        db.delete("threads_history", null, null);
        for (int i = 0; i < history.size(); ++i) {
            Article stored = history.get(i);
            ContentValues values = new ContentValues();
            values.put("hid", i + 1);
            values.put("board_name", stored.boardName);
            values.put("gid", stored.groupId);
            values.put("title", stored.title);
            db.insert("threads_history", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
