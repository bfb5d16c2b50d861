/*
 * SQLite cache of the timeline. Saving replaces every row with one row per article, and loading
 * rebuilds a Timeline from those rows in newest-first order. Each row holds the article as JSON
 * together with a JSON copy of the timeline's pagination.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Timeline;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TimelineDao {

    private static Gson gson = new Gson();

    public static Timeline loadTimeline() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        // Sorting by post_time descending sets the order of the rebuilt list, not the order in
        // which rows were saved.
        String sql = "select * from timeline ORDER BY post_time DESC";
        Cursor cursor = db.rawQuery(sql, null);

        Timeline timeline = new Timeline();
        List<Article> articles = new ArrayList<>();
        timeline.articles = articles;
        Pagination pagination = null;
        cursor.moveToFirst();
        int position = cursor.getColumnIndex("mValue");
        int pagePosition = cursor.getColumnIndex("pagination");

        // Every row carries the same pagination, so the value that remains is the one from the
        // last row read. With no rows, the list is empty and pagination stays null.
        while (!cursor.isAfterLast()) {
            Article article = gson.fromJson(cursor.getString(position),
                    Article.class);

            pagination = gson.fromJson(cursor.getString(pagePosition),
                    Pagination.class);

            cursor.moveToNext();
            timeline.pagination = pagination;
            articles.add(article);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return timeline;
    }

    /**
     * Writes on a background AsyncTask and returns at once, so a load made right after it may
     * still see the old rows.
     */
    public static void saveTimelineAsync(final Timeline timeline) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saveTimeline(timeline);
                return null;
            }
        }.execute();
    }

    private static void saveTimeline(Timeline timeline) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        List<Article> articles = timeline.articles;
        // All old rows are removed first, so the table holds only this timeline.
        db.delete("timeline", null, null);
        for (int i = 0; i < articles.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("post_time", articles.get(i).postTime);
            // The same pagination JSON is written into every row.
            values.put("pagination", gson.toJson(timeline.pagination));
            values.put("mValue", gson.toJson(articles.get(i)));
            db.insert("timeline", null, values);
        }

        DatabaseHelper.getInstance().closeDatabase();
    }

}
