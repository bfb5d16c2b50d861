/*
 * SQLite cache of the top-ten list held by a Widget. Saving clears the topten table and writes
 * each article as JSON, with _id set to its position counting from 1. Loading reads the rows by
 * _id to restore that order.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Widget;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WidgetDao {

    private static Gson gson = new Gson();

    public static Widget loadWidget() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        // Ordering by _id restores the saved order; with no rows, an empty article list is
        // returned.
        String sql = "select * from topten ORDER BY _id";
        Cursor cursor = db.rawQuery(sql, null);

        Widget widget = new Widget();
        List<Article> articles = new ArrayList<>();
        widget.articles = articles;
        cursor.moveToFirst();
        int position = cursor.getColumnIndex("mValue");

        while (!cursor.isAfterLast()) {
            Article article = gson.fromJson(cursor.getString(position),
                    Article.class);
            cursor.moveToNext();
            articles.add(article);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return widget;
    }

    /**
     * Returns at once; the table is rewritten later on an AsyncTask.
     */
    public static void saveWidgetAsync(final Widget widget) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saveWidget(widget);
                return null;
            }
        }.execute();
    }

    private static void saveWidget(Widget widget) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        List<Article> articles = widget.articles;
        // Clearing first means entries beyond the new length do not remain. For example, saving 8
        // articles after 10 leaves only _id 1 to 8.
        db.delete("topten", null, null);
        for (int i = 0; i < articles.size(); i++) {
            ContentValues values = new ContentValues();
            // Positions count from 1, so the third article gets _id 3.
            values.put("_id", i + 1);
            values.put("mValue", gson.toJson(articles.get(i)));
            db.insert("topten", null, values);
        }

        DatabaseHelper.getInstance().closeDatabase();
    }

}
