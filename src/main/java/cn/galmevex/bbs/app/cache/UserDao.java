/*
 * SQLite cache of users keyed by uid, where each row stores the whole User as JSON. loadUser
 * returns the cached user or null, and saveUserAsync writes on a background task.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.User;

import com.google.gson.Gson;

public class UserDao {

    public static User loadUser(String userId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from user where uid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        User user = null;
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("mValue");
        // If several rows match, the last one read wins; if none match, null is returned.
        while (!cursor.isAfterLast()) {
            Gson gson = new Gson();
            user = gson.fromJson(cursor.getString(columnIndex), User.class);
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return user;
    }

    /**
     * Returns at once; the write happens later on an AsyncTask.
     */
    public static void saveUserAsync(final User user) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saveUser(user);
                return null;
            }
        }.execute();
    }

    private static void saveUser(User user) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.id);
        Gson gson = new Gson();
        values.put("mValue", gson.toJson(user));
        // SQLite REPLACE removes any existing row that clashes with this one on a unique column
        // before inserting the new row.
        db.replace("user", null, values);
        DatabaseHelper.getInstance().closeDatabase();
    }

}
