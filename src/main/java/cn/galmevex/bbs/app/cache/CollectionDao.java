/*
 * Caches the user's collected articles in the "collection" table, one row per article. The whole
 * object is stored as Gson JSON in the value column, and board, id and create_time are copied
 * beside it so rows can be sorted. A save deletes every row and writes the given list on a
 * background thread. A read returns the list newest first by create_time.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.CollectionArticle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao {
    private static Gson gson = new Gson();

    public static List<CollectionArticle> getCollections() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from collection ORDER BY create_time DESC";
        Cursor cursor = db.rawQuery(sql, null);
        List<CollectionArticle> articles = new ArrayList<>();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        int id = cursor.getColumnIndex("value");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            articles.add(gson.fromJson(cursor.getString(id), CollectionArticle.class));
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return articles;
    }

    /**
     * Returns at once and writes later on an AsyncTask thread, so a getCollections call made right
     * after may still see the old rows.
     */
    public static void saveCollectionsAsync(final List<CollectionArticle> collections) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                replaceCollections(collections);
                return null;
            }
        }.execute();
    }

    /**
     * Each save is a full replace: an empty list clears the table.
     */
    private static void replaceCollections(List<CollectionArticle> collections) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("collection", null, null);
        for (int i = 0; i < collections.size(); i++) {
            ContentValues values = new ContentValues();
            CollectionArticle collection = collections.get(i);
            values.put("bid", collection.boardName);
            values.put("aid", collection.groupId);
            values.put("create_time", collection.createdTime);
            values.put("value", gson.toJson(collection));
            db.insert("collection", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
