/*
 * Keeps a local SQLite cache of faculty contacts and of the distinct branches they belong to.
 * saveFaculty writes one contact keyed by mobile number. A new number inserts a row and, for a
 * real branch, registers that branch. A known number only refreshes the picture URL, and it clears
 * the local picture path when that URL changed. getBranches reads the branch list back for branch
 * selection.
 */
package app.faculty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltavan.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FacultyDatabase extends SQLiteOpenHelper {
    public FacultyDatabase(Context context) {
        // Version 8; raising this number makes onUpgrade run on existing installs.
        super(context, "FacultyList.db", null, 8);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE faculty (name TEXT,mobile TEXT,email TEXT,pic_url_server TEXT,pic_address TEXT,branch TEXT)");
        // The primary key keeps branch names unique, so a second insert of the same name fails.
        db.execSQL("CREATE TABLE branch_list (branch_name TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration happens: both tables are dropped and rebuilt empty, so every cached contact
        // and branch is lost.
        db.execSQL("DROP TABLE IF EXISTS faculty");
        db.execSQL("DROP TABLE IF EXISTS branch_list");
        onCreate(db);
    }

    public void saveFaculty(String name, String mobile, String email, String url_server, String branch) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Mobile acts as the row key; for a known number, name, email and branch are never updated
        // here.
        Cursor cursor = db.rawQuery("select * from faculty where mobile = ?", new String[]{mobile});
        //Entry already present: check whether the picture URL changed
        if (cursor.moveToNext()) {
            // Column 3 is pic_url_server, by the column order of the CREATE TABLE above.
            if (!cursor.getString(3).equals(url_server)) {
                //update table picture url
                db = this.getWritableDatabase();
                ContentValues data = new ContentValues();
                data.put("pic_url_server", url_server);
                db.update("faculty", data, "mobile = ?", new String[]{mobile});
                //clear the stored local picture address
                updatePicAddress(mobile, "");
            }
        } else {
            //insert data
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name);
            contentValues.put("mobile", mobile);
            contentValues.put("email", email);
            contentValues.put("pic_url_server", url_server);
            // Starts empty; updatePicAddress fills it in later.
            contentValues.put("pic_address", "");
            contentValues.put("branch", branch);

            long checkInsert = db.insert("faculty", null, contentValues);
            if (checkInsert == -1) {
                MainActivity.appDatabase.logError("DatabaseFaculty", "Data Not Inserted");
            } else {
                // Rows with branch "extra" or an empty branch are still saved, but never add a
                // branch_list entry, so getBranches never returns them.
                if (!branch.equals("extra") && !branch.equals("")) {
                    //check if branch_name is already present
                    cursor.close();
                    // The first cursor was closed just before this reassignment; the close at the
                    // end of the method then closes this second one.
                    cursor = db.rawQuery("select * from branch_list where branch_name = ?", new String[]{branch});
                    if (!cursor.moveToNext()) {
                        //not in database > insert
                        contentValues = new ContentValues();
                        contentValues.put("branch_name", branch);
                        db.insert("branch_list", null, contentValues);
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Updates every row with this mobile; saveFaculty passes an empty address when the picture URL
     * changes.
     */
    public void updatePicAddress(String mobile, String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("pic_address", address);
        db.update("faculty", data, "mobile = ?", new String[]{mobile});
    }

    public List<String> getBranches() {
        List<String> branches = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from branch_list", null);
        while (cursor.moveToNext()) {
            // There is no ORDER BY, so the order is whatever SQLite returns, and that order fixes
            // the positions used for branch selection.
            branches.add(cursor.getString(0));
        }
        cursor.close();

        return branches;
    }
}
