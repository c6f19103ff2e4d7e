/*
 * Stores class messages in a local SQLite database with two tables. Details holds one row per
 * message. ListOnly holds one row per class, with its last message, that message's ID and an
 * unread count. insertMessage writes a Details row and then bumps the matching ListOnly row, so a
 * class must exist through insertClass before its messages are counted. getMessages returns a
 * class's messages newest first and resets its count, while getClasses lists the classes ordered
 * by last message ID. A schema version change drops and rebuilds both tables.
 */
package app.classmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltavan.MainActivity;

import java.util.ArrayList;

public class ClassMessageDatabase extends SQLiteOpenHelper {

    public ClassMessageDatabase(Context context) {
        // When the stored database has an older version than 7, onUpgrade runs and all stored rows
        // are discarded.
        super(context,"ClassMessages.db",null,7);
    }

    /**
     * Returns false only when the Details insert fails, for example on a duplicate ID, since ID is
     * the primary key. Errors while updating the class row are logged and the method still returns
     * true.
     */
    public Boolean insertMessage(String id, String classId, String message, String sender, String senderNumber, String date, String fileName, String serverUrl, String type){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("ClassID", classId);
        values.put("MESSAGE", message);
        values.put("date_time", date);
        values.put("sender_name", sender);
        values.put("sender_mobile", senderNumber);
        values.put("server_url", serverUrl);
        values.put("file_name", fileName);
        // The local path starts empty; readers elsewhere test its length before treating it as a
        // downloaded file.
        values.put("local_url", "");
        values.put("type", type);
        long result = sqLiteDatabase.insert("Details",null,values);
        if(result==-1)
            return false;

        // Update the class entry's last message and unread count
        try {
            sqLiteDatabase = this.getWritableDatabase();
            values = new ContentValues();
            Cursor cursor = sqLiteDatabase.query("ListOnly", new String[]{"count"}, "ClassID = ?", new String[]{classId}, null, null, null);
            // With no ListOnly row for the class, the message is stored but no count changes.
            // Otherwise a count of 3 becomes 4, and the last message, date and LastID take the new
            // message's values.
            if (cursor.moveToNext()) {
                int number = cursor.getInt(0);
                number += 1;
                values.put("LastMessage", message);
                values.put("date_time", date);
                values.put("LastID", id);
                values.put("count", number);
                sqLiteDatabase.update("ListOnly", values, "ClassID = ?", new String[]{classId});
            }
            cursor.close();
        } catch (Exception e) {
            MainActivity.appDatabase.logError("DatabaseClassMessage"," insertInListAlso");
        }

        return true;
    }

    /**
     * A ClassID that already exists makes insert fail without throwing, so the existing class row
     * is kept unchanged.
     */
    public void insertClass(String id, String className, String serverUrl, String createdName, String createdMob, String time){
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ClassID", id);
            values.put("ClassName", className);
            values.put("LastMessage", "");
            values.put("date_time", "");
            // 0, not "", so a class with no messages yet sorts after those with messages.
            values.put("LastID", 0);
            values.put("count", "0");
            values.put("icon_image_server_url", serverUrl);
            values.put("icon_image_local_url", "");
            values.put("createdByName", createdName);
            values.put("createdByMobile", createdMob);
            values.put("creationDate", time);
            sqLiteDatabase.insert("ListOnly",null,values);
        }catch (Exception e){
            MainActivity.appDatabase.logError(e.getMessage(),"creatingNewClass");
        }
    }

    public ArrayList<MessageItem> getMessages(String classId){
        ArrayList<MessageItem> lists = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // The selected column order matches the indices 0 to 8 read below. Sorting by ID
        // descending puts the highest ID first.
        Cursor cursor = sqLiteDatabase.rawQuery("select ID, MESSAGE, sender_name, sender_mobile, date_time, server_url, file_name, local_url, type from " +
                "Details where ClassID = ? Order by ID desc",new String[] {classId});
        while(cursor.moveToNext()){
            String id = cursor.getString(0);
            String messagebody = cursor.getString(1);
            String senderName = cursor.getString(2);
            String senderMobile = cursor.getString(3);
            String date = cursor.getString(4);
            String serverUrl = cursor.getString(5);
            String fileName = cursor.getString(6);
            String localUrl = cursor.getString(7);
            String type = cursor.getString(8);
            lists.add(new MessageItem(id, messagebody, senderName, senderMobile, date, serverUrl, fileName, localUrl, type));
        }
        cursor.close();
        // Reading a class's messages marks them read by setting its unread count to zero.
        ContentValues values = new ContentValues();
        values.put("count", 0);
        sqLiteDatabase.update("ListOnly",values,"ClassID = ?", new String[] {classId});
        return lists;
    }

    public ArrayList<MessageItem> getClasses(){
        ArrayList<MessageItem> lists = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Relies on the column order from onCreate: 0 ClassID, 1 ClassName, 2 LastMessage, 4
        // date_time, 5 count. Column 3, LastID, is used only for sorting, and a new class's LastID
        // of 0 places it last.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from ListOnly Order by LastID desc",null);
        while(cursor.moveToNext()){
            String classid = cursor.getString(0);
            String className = cursor.getString(1);
            String lastmessage = cursor.getString(2);
            String date = cursor.getString(4);
            int count = cursor.getInt(5);
            lists.add(new MessageItem(classid, className, lastmessage, date, count));
        }
        cursor.close();
        return lists;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + "Details" + " (ID INTEGER Primary Key, ClassID TEXT, MESSAGE TEXT," +
                "sender_name TEXT, sender_mobile TEXT, date_time TEXT, server_url TEXT, file_name TEXT, local_url TEXT, type TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE " + "ListOnly" + " (ClassID INTEGER Primary Key, ClassName TEXT, LastMessage TEXT, LastID INTEGER, date_time TEXT, count INTEGER," +
                " icon_image_server_url TEXT, icon_image_local_url TEXT," +
                "createdByName TEXT, createdByMobile TEXT, creationDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every stored message and class is lost here; onCreate then recreates both tables empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "Details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "ListOnly");
        onCreate(sqLiteDatabase);
    }
}
