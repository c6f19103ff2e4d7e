/*
 * Keeps announcements, one-to-one messages, a per-number conversation list and an error log in a
 * local SQLite database. It creates the four tables on first use, and it drops and recreates all
 * of them whenever the schema version changes. Saving a message also inserts or bumps the matching
 * InboxList row, and reading a conversation resets that row's count to zero, so the count tracks
 * messages saved since the conversation was last read. Announcements are saved without a local
 * path, and updateLocalUrl fills that path in later. List ordering relies on the ID column.
 */
package app.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltavan.MainActivity;

import java.util.ArrayList;

public class MessageDatabase extends SQLiteOpenHelper {
    public MessageDatabase(Context context) {
        // Raising the version number above 10 makes the helper call onUpgrade on existing
        // installs.
        super(context, "messages.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAnnouncements reads these Announcement columns by position, so their order must stay
        // in step with the indexes there. InboxList keys on to_number, one row per number, while
        // the other tables have no key and allow duplicate IDs.
        db.execSQL("CREATE TABLE Announcement (ID INTEGER,MESSAGE TEXT,MSG_FROM TEXT,MSG_DATE TEXT,server_url TEXT,local_url TEXT,mobile TEXT)");
        db.execSQL("CREATE TABLE Inbox (ID INTEGER,message TEXT,to_name TEXT,to_number TEXT,date_time TEXT,sent TEXT)");
        db.execSQL("CREATE TABLE InboxList (ID INTEGER,to_name TEXT,to_number INTEGER primary key,date_time TEXT,count INTEGER)");
        db.execSQL("CREATE TABLE ErrorMessage (error TEXT,place TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped, so an upgrade discards every stored message and logged
        // error before onCreate rebuilds the tables empty.
        db.execSQL("DROP TABLE IF EXISTS Announcement");
        db.execSQL("DROP TABLE IF EXISTS Inbox");
        db.execSQL("DROP TABLE IF EXISTS InboxList");
        db.execSQL("DROP TABLE IF EXISTS ErrorMessage");
        onCreate(db);

    }

    public Boolean saveAnnouncement(String ID, String MESSAGE, String from, String date, String serverUrl, String mobile) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", ID);
        contentValues.put("MESSAGE", MESSAGE);
        contentValues.put("MSG_FROM", from);
        contentValues.put("MSG_DATE", date);
        contentValues.put("server_url", serverUrl);
        contentValues.put("mobile", mobile);
        // insert returns -1 on failure, which maps to false. local_url is left null here.
        long val = database.insert("Announcement", null, contentValues);
        if (val == -1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * A date_time shorter than 18 characters throws StringIndexOutOfBoundsException before
     * anything is inserted, and that exception leaves this method. A 19-character timestamp keeps
     * indices 5 to 17, which is 13 characters, for both Inbox and InboxList.
     */
    public Boolean saveInboxMessage(String ID, String MESSAGE, String to_name, String to_number, String date_time, String sent) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", ID);
        contentValues.put("message", MESSAGE);
        contentValues.put("to_name", to_name);
        contentValues.put("to_number", to_number);
        // only characters 5..18 of the timestamp are stored
        contentValues.put("date_time", date_time.substring(5, 18));
        contentValues.put("sent", sent);
        long val = database.insert("Inbox", null, contentValues);
        if (val == -1) {
            return false;
        } else {


            String ndate = date_time.substring(5, 18);
            try {
                SQLiteDatabase mydb = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // Looks up this number's conversation row, and at most one exists because
                // to_number is the primary key.
                Cursor res = mydb.query("InboxList", new String[]{"count"}, "to_number = ?", new String[]{to_number}, null, null, null);
                if (res.moveToNext()) {
                    int count = res.getInt(0); //here apply op count+1
                    count = count + 1;

                    cv.put("to_number", to_number);
                    cv.put("count", count);
                    // Only count changes for an existing conversation. Its ID, name and date_time
                    // stay as first stored, so getInbox orders it by the ID of the message that
                    // created it.
                    mydb.update("InboxList", cv, "to_number = ?", new String[]{to_number});

                } else {

                    cv.put("ID", ID);
                    cv.put("to_name", to_name);
                    cv.put("date_time", ndate);
                    cv.put("to_number", to_number);
                    // The first message for a new number creates that number's conversation row
                    // with count 1.
                    cv.put("count", 1);
                    mydb.insert("InboxList", null, cv);
                }
                res.close();
            } catch (Exception e) {
                // A failure while updating InboxList is logged but does not change the result,
                // because the Inbox row is already saved.
                MainActivity.appDatabase.logError("insertInListAlso " + e.getMessage(), "DatabaseMessages");

            }


            // true here means the Inbox insert succeeded, whatever happened to InboxList.
            return true;
        }
    }



    public ArrayList<MessageItem> getInboxMessages(String to_number) {
        ArrayList<MessageItem> messages = new ArrayList<>();


        //sql
        String[] table_column = {"message", "date_time", "SENT"};
        // SQLite matches column names case-insensitively, so "SENT" reads the sent column. No
        // ORDER BY is given, so rows come back in whatever order SQLite returns.
        String table_name = "Inbox";
        String where_clause = "to_number = ?";
        String[] where_args = {to_number};

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(table_name, table_column, where_clause, where_args, null, null, null);

        while (cursor.moveToNext()) {
            String msg = cursor.getString(0);
            String date_time = cursor.getString(1);
            String sent = cursor.getString(2);

            // Uses the three-argument constructor, which leaves sender, count and the announcement
            // fields null.
            messages.add(new MessageItem(msg, date_time, sent));
        }
        cursor.close();
        // reset the unread count in the inbox list
        ContentValues contentValues = new ContentValues();
        contentValues.put("count", 0);
        // Reading a conversation also marks it read. A number with no InboxList row updates
        // nothing.
        database.update("InboxList", contentValues, "to_number = ?", new String[]{to_number});

        return messages;
    }

    /**
     * One inbox row per number from InboxList, newest conversation (highest ID) first.
     */
    public ArrayList<MessageItem> getInbox() {
        ArrayList<MessageItem> inbox = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select to_name, to_number, date_time, count from InboxList order by ID DESC", null);
        while (cursor.moveToNext()) {
            // Column order matches the Inbox constructor: name, number, date, count. count is read
            // as text, and the adapter parses it later.
            inbox.add(new MessageItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return inbox;
    }

    public void logError(String error, String place) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("error", error);
        cv.put("place", place);

        // The insert result is ignored, so a failed log write is silent.
        database.insert("ErrorMessage", null, cv);

    }


    public ArrayList<MessageItem> getAnnouncements() {
        ArrayList<MessageItem> announcements = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();


        // select * relies on the column order from onCreate (ID, MESSAGE, MSG_FROM, MSG_DATE,
        // server_url, local_url, mobile), which the indexes below follow.
        String sql = "select * from Announcement order by ID DESC";
        Cursor cursor = database.rawQuery(sql, null);
        int id;
        String msg, sender, date, serverUrl, localUrl, mobile;

        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            msg = cursor.getString(1);
            sender = cursor.getString(2);
            date = cursor.getString(3);
            serverUrl = cursor.getString(4);
            localUrl = cursor.getString(5);
            mobile = cursor.getString(6);
            announcements.add(new MessageItem(id, msg, sender, date, serverUrl, localUrl, mobile));
        }
        cursor.close();
        return announcements;
    }

    public void updateLocalUrl(String id, String localUrl) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("local_url", localUrl);
        String table_name = "Announcement";
        String[] where_args = {id};

        // ID has no unique constraint, so every Announcement row with this ID receives the path.
        database.update(table_name, contentValues, "ID = ?", where_args);


    }


    public String getErrorLog() {
        ArrayList<String> errors = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from ErrorMessage";

        Cursor cursor = database.rawQuery(query, null);

        while (cursor.moveToNext()) {
            // Each row becomes "error,\tError code -> place"; for example, error "timeout" logged
            // at "Inbox" gives "timeout,\tError code -> Inbox".
            String err = cursor.getString(0) + ",\t" + "Error code -> " + cursor.getString(1);

            errors.add(err);

        }
        cursor.close();
        String send_string = "";

        for (String each : errors)
            send_string += each + "\n";
        // Any logged row makes the text longer than 5 characters, so the version line is appended
        // only when errors exist. An empty table returns "".
        if (send_string.length() > 5) {
            send_string = send_string + "Student App version = " + MainActivity.versionCode;
            return send_string;
        }


        return "";
    }

}
