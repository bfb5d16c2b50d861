/*
 * Owns the app's single SQLite database, "byr.db", at schema version 12, and shares one connection
 * among all the cache classes. Callers pair each openDatabase with a closeDatabase; a counter
 * opens the connection on the first open and closes it when the last caller leaves. onCreate makes
 * all ten tables. onUpgrade adds one table for each of three single-step upgrades and otherwise
 * rebuilds everything.
 */
package cn.galmevex.bbs.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galmevex.bbs.app.base.App;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily from the App context on the first getInstance call.
     */
    private static DatabaseHelper instance;

    private SQLiteDatabase db;
    private AtomicInteger openCount = new AtomicInteger();

    private DatabaseHelper(Context context) {
        // Version 12 is what makes the framework call onUpgrade on an older database and onCreate
        // on a missing one.
        super(context, "byr.db", null, 12);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) instance = new DatabaseHelper(App.getInstance());
        return instance;
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists timeline");
        db.execSQL("drop table if exists topten");
        db.execSQL("drop table if exists refer");
        db.execSQL("drop table if exists mail");
        db.execSQL("drop table if exists section");
        db.execSQL("drop table if exists favorite");
        db.execSQL("drop table if exists collection");
        db.execSQL("drop table if exists search_history");
        db.execSQL("drop table if exists threads_history");
        db.execSQL("drop table if exists user");
    }

    // reference-counted: the database is opened by the first caller and closed by the last
    public synchronized SQLiteDatabase openDatabase() {
        // Example: two overlapping callers give counts 1 and 2 and share one connection; their
        // closes bring the count to 1 and then 0, and only the second close shuts it.
        if (openCount.incrementAndGet() == 1) {
            db = DatabaseHelper.instance.getWritableDatabase();
        }
        return db;
    }

    /**
     * Each call must match an earlier openDatabase; the connection is closed only when the count
     * reaches zero.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table timeline(post_time integer,pagination text,mValue text);");
        db.execSQL("create table topten(_id integer,mValue text);");
        db.execSQL("create table refer(time integer,pagination text,mValue text);");
        db.execSQL("create table mail(time integer,pagination text,mValue text);");
        db.execSQL("create table section(sid integer,description text);");
        db.execSQL("create table favorite(level integer,mValue text);");
        db.execSQL("create table collection(bid text,aid integer,create_time integer,value text);");
        db.execSQL("create table search_history(hid integer,mValue text);");
        db.execSQL("create table threads_history(hid integer,board_name text,gid integer,title text);");
        db.execSQL("create table user(uid text PRIMARY KEY,mValue text);");
    }

    /**
     * Each of the upgrades 7 to 8, 8 to 9 and 9 to 10 adds only its own new tables and returns,
     * keeping cached rows. Any other pair of versions falls through to the code below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 7 && newVersion == 8) {
            db.execSQL("create table favorite(level integer,mValue text);");
            return;
        }
        if (oldVersion == 8 && newVersion == 9) {
            db.execSQL("create table collection(bid text,aid integer,create_time integer,value text);");
            return;
        }
        if (oldVersion == 9 && newVersion == 10) {
            db.execSQL("create table search_history(hid integer,mValue text);");
            db.execSQL("create table threads_history(hid integer,board_name text,gid integer,title text);");
            return;
        }
        if (newVersion == 12){
            db.execSQL("create table user(uid text PRIMARY KEY,mValue text);");
        }
         // On the fall-through path all ten tables are dropped, including a user table just
         // created above, and then rebuilt by onCreate, so every cached row is lost; any
         // SQLiteException while dropping is only printed and onCreate still runs.
         try {
            dropAllTables(db);
         }
         catch(SQLiteException e){
             e.printStackTrace();
         }
        onCreate(db);
    }
}
