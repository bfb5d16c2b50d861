/*
 * Caches the forum's section list in the "section" table as plain name and description columns,
 * without JSON. Saving replaces all rows on a background thread, and getSections reads them back
 * ordered by sid, which holds the section name.
 */
package cn.galmevex.bbs.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.net.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionDao {

    /**
     * An empty table gives an empty list, because moveToFirst leaves the cursor past the end.
     */
    public static List<Section> getSections() {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        String sql = "select * from section ORDER BY sid";
        Cursor cursor = db.rawQuery(sql, null);
        List<Section> sections = new ArrayList<>();
        cursor.moveToFirst();
        int id = cursor.getColumnIndex("sid");
        int description = cursor.getColumnIndex("description");
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            Section section = new Section();
            section.name = cursor.getString(id);
            section.description = cursor.getString(description);
            sections.add(section);
        }
        cursor.close();
        DatabaseHelper.getInstance().closeDatabase();
        return sections;
    }

    /**
     * Returns at once; the rows change later on an AsyncTask thread.
     */
    public static void saveSectionsAsync(final List<Section> sections) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                replaceSections(sections);
                return null;
            }
        }.execute();
    }

    /**
     * A full replace: an empty list clears the table.
     */
    private static void replaceSections(List<Section> sections) {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.delete("section", null, null);
        for (int i = 0; i < sections.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("sid", sections.get(i).name);
            values.put("description", sections.get(i).description);
            db.insert("section", null, values);
        }
        DatabaseHelper.getInstance().closeDatabase();
    }
}
