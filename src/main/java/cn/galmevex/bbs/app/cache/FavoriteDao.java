/*
 * Caches one favourites object per level in the "favorite" table as Gson JSON. The async save
 * swaps out the row for that level on a background thread, and getFavorite reads it back on the
 * calling thread.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Favorite;

import com.google.gson.Gson;

public class FavoriteDao {
    private static Gson gson = new Gson();

    /**
     * If several rows share the level the last one read wins, and with none the result is null.
     */
    public static Favorite getFavorite(int level) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from favorite where level=" + level;
        Cursor cursor = db.rawQuery(sql, null);
        Favorite favorite = null;
        cursor.moveToFirst();
        int id = cursor.getColumnIndex("mValue");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            favorite = gson.fromJson(cursor.getString(id), Favorite.class);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return favorite;
    }

    public static void saveFavoriteAsync(final Favorite favorite) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                replaceFavorite(favorite);
                return null;
            }
        }.execute();
    }

    /**
     * Deleting by level before the insert keeps one row per level, so repeated saves of the same
     * level replace each other.
     */
    private static void replaceFavorite(Favorite favorite) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("favorite", "level=?", new String[]{String.valueOf(favorite.level)});

        int level = favorite.level;
        ContentValues values = new ContentValues();
        values.put("level", level);
        values.put("mValue", gson.toJson(favorite));
        db.insert("favorite", null, values);

        DatabaseHelper.getInstance().closeDatabase();
    }
}
