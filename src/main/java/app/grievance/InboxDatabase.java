/*
 * Keeps grievances in a local SQLite table, inbox1, in the file gri_inbox_stud.db. insertMessage
 * adds a row with its support and comment counts and its supported flag set to "0".
 * markSupportedByMe later sets that flag to "1" for the given ids.
 */
package app.grievance;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.List;

public class InboxDatabase extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops inbox1 and recreates it empty, so every stored row
	 * is lost.
	 */
	private static final int DATABASE_VERSION = 8;
	
	public InboxDatabase(Context context) {
		super(context, "gri_inbox_stud.db", null, DATABASE_VERSION);
	}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE inbox1 (ID INTEGER Primary Key, MESSAGE TEXT, date_sent TEXT, STATUS TEXT,support_count TEXT, isSupportedByMe TEXT, comment_count TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS inbox1");			
			db.execSQL("CREATE TABLE inbox1 (ID INTEGER Primary Key, MESSAGE TEXT, date_sent TEXT, STATUS TEXT," +
					"support_count TEXT, isSupportedByMe TEXT, comment_count TEXT)");
		}
		
		public Boolean insertMessage(int id, String message, String date_sent, String status){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("ID", id);
		// SQLite column names are case-insensitive, so "message" fills the MESSAGE column.
		contentValues.put("message", message);
		contentValues.put("date_sent", date_sent);
		contentValues.put("STATUS", status);
		contentValues.put("support_count", "0");
		contentValues.put("isSupportedByMe", "0");
		contentValues.put("comment_count", "0");
		// insert returns -1 on failure, such as a second row with an ID that already exists, since
		// ID is the primary key.
		long result = db.insert("inbox1", null ,contentValues);
	     if(result == -1)
	        return false;
	     else
	        return true;
		}
		
		public void markSupportedByMe(List<String> grievance_ids){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isSupportedByMe", "1");
			Iterator<String> iterator = grievance_ids.iterator();
			while(iterator.hasNext()){
				// Each id is updated on its own. An id with no matching row changes nothing and
				// raises no error.
				db.update("inbox1", values,"ID = ?",new String[]{iterator.next()});
			}
		}
	}
