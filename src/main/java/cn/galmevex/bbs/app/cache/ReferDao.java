/*
 * Caches reply and mention notices in the "refer" table, one row per item in Gson JSON with its
 * time for sorting and a copy of the page info. Saving replaces all rows on a background thread,
 * and getRefers wraps them in a single Refer holder whose articles list holds the items newest
 * first.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Refer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReferDao {
    private static Gson gson = new Gson();

    /**
     * The pagination kept is the one from the last row read; with an empty table the holder's
     * articles list is empty and pagination is not set.
     */
    public static Refer getRefers() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from refer ORDER BY time DESC";
        Cursor cursor = db.rawQuery(sql, null);
        Refer refer = new Refer();
        List<Refer> refers = new ArrayList<>();
        refer.articles = refers;
        cursor.moveToFirst();
        int i = cursor.getColumnIndex("mValue");
        int j = cursor.getColumnIndex("pagination");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            Refer re = gson.fromJson(cursor.getString(i), Refer.class);
            Pagination pagination = gson.fromJson(cursor.getString(j), Pagination.class);
            refer.pagination = pagination;
            refers.add(re);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return refer;
    }

    /**
     * Fire-and-forget: the write happens later on an AsyncTask thread with no callback.
     */
    public static void saveReferAsync(final List<Refer> refers, final Pagination pagination) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                replaceRefers(refers, pagination);
                return null;
            }
        }.execute();
    }

    /**
     * Every row gets the same pagination JSON, so any row can restore it on read.
     */
    private static void replaceRefers(List<Refer> refers, Pagination pagination) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("refer", null, null);
        for (int i = 0; i < refers.size(); i++) {
            ContentValues values = new ContentValues();
            Refer refer = refers.get(i);
            values.put("time", refer.time);
            values.put("pagination", gson.toJson(pagination));
            values.put("mValue", gson.toJson(refer));
            db.insert("refer", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
