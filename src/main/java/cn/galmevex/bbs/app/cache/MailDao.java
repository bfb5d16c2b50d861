/*
 * Caches the mailbox in the "mail" table, one row per mail in Gson JSON plus its post time for
 * sorting. The same page info is serialised into every row. Saving replaces all rows on a
 * background thread, and getMailbox rebuilds a Mailbox with its mails newest first.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Mail;
import cn.galmevex.bbs.net.model.Mailbox;
import cn.galmevex.bbs.net.model.Pagination;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MailDao {
    private static Gson gson = new Gson();

    /**
     * The pagination is read from every row and the last one is kept; rows from one save all hold
     * the same value, and with no rows it is never set while mails is an empty list.
     */
    public static Mailbox getMailbox() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from mail ORDER BY time DESC";
        Cursor cursor = db.rawQuery(sql, null);
        Mailbox mailbox = new Mailbox();
        List<Mail> mails = new ArrayList<>();
        mailbox.mails = mails;
        cursor.moveToFirst();
        int i = cursor.getColumnIndex("mValue");
        int j = cursor.getColumnIndex("pagination");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            Mail mail = gson.fromJson(cursor.getString(i), Mail.class);
            Pagination pagination = gson.fromJson(cursor.getString(j), Pagination.class);
            mailbox.pagination = pagination;
            mails.add(mail);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return mailbox;
    }

    /**
     * Returns at once; the delete and inserts run later on an AsyncTask thread.
     */
    public static void saveMailboxAsync(final List<Mail> mails, final Pagination pagination) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                replaceMails(mails, pagination);
                return null;
            }
        }.execute();
    }

    /**
     * A full replace: an empty mail list clears the table and leaves no stored pagination at all.
     */
    private static void replaceMails(List<Mail> mails, Pagination pagination) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("mail", null, null);
        for (int i = 0; i < mails.size(); i++) {
            ContentValues values = new ContentValues();
            Mail mail = mails.get(i);
            values.put("time", mail.postTime);
            values.put("pagination", gson.toJson(pagination));
            values.put("mValue", gson.toJson(mail));
            db.insert("mail", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
