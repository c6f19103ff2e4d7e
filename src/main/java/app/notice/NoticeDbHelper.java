/*
 * Stores notice-board entries in a SQLite table keyed by notice ID, with a date, subject, server
 * path, an optional local file path and a seen flag kept as text. Rows are inserted with no local
 * path, which setLocalPath fills in later, and setSeen rewrites the flag. getNotices returns every
 * row, highest ID first. Any change of schema version drops and recreates the table, losing stored
 * rows.
 */
package app.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NoticeDbHelper extends SQLiteOpenHelper {

    public NoticeDbHelper(Context context) {
        // The database file is "board.db" at schema version 6.
        super(context, "board.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE NoticeInfo (ID INTEGER PRIMARY KEY," +
                "DATE TEXT,SUBJECT TEXT,LOCAL_PATH TEXT," +
                "SERVER_PATH TEXT,IS_SEEN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NoticeInfo");
        sqLiteDatabase.execSQL("CREATE TABLE NoticeInfo (ID INTEGER PRIMARY KEY," +
                "DATE TEXT,SUBJECT TEXT,LOCAL_PATH TEXT," +
                "SERVER_PATH TEXT,IS_SEEN TEXT)");
    }

    public void setSeen(String id, String seen) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IS_SEEN",seen);
        // The update count is not returned, so an id with no row changes nothing and reports
        // nothing.
        db.update("NoticeInfo",values,"ID = ?",new String[]{id});
    }

    /**
     * LOCAL_PATH is left out and stays null until setLocalPath; a duplicate ID breaks the primary
     * key, insert then returns -1 and this gives false.
     */
    public boolean insertNotice(int id, String date, String subject, String server_path,
                                String isVisited) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ID",id);
        values.put("SUBJECT",subject);
        values.put("DATE",date);
        values.put("SERVER_PATH",server_path);
        values.put("IS_SEEN",isVisited);
        return (db.insert("NoticeInfo",null,values) != -1);
    }

    public ArrayList<NoticeItem> getNotices() {
        ArrayList<NoticeItem> noticeItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Columns are read by position, so indexes 0 to 5 must keep the CREATE TABLE order: ID,
        // DATE, SUBJECT, LOCAL_PATH, SERVER_PATH, IS_SEEN.
        Cursor cursor = db.rawQuery("select * from NoticeInfo order by ID DESC",null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String date = cursor.getString(1);
            String subject = cursor.getString(2);
            String local_path = cursor.getString(3);
            String server_path = cursor.getString(4);
            String is_seen = cursor.getString(5);
            noticeItems.add(new NoticeItem(id,date,subject,local_path,server_path,is_seen));
        }
        cursor.close();
        return noticeItems;
    }

    public boolean setLocalPath(String id, String local_path) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LOCAL_PATH",local_path);
        // Gives true when at least one row had the given ID.
        return (db.update("NoticeInfo",values,"ID = ?",new String[]{id}) > 0);
    }
}
