/*
 * Keeps small text values in boardTemp.db, in one table Temp_Var that maps an integer ID to a text
 * VAL. onCreate seeds rows 1 to 45 with defaults. setValue and getValue then only update and read
 * those rows by ID and never insert, so an ID outside the seeded range cannot be stored. Each
 * schema upgrade drops and reseeds the table, which resets every stored value.
 */
package app.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.support.common.helpers.DatabaseUtil;

public class BoardTempDbHelper extends SQLiteOpenHelper {

    public BoardTempDbHelper(Context context){
        // Database version 8; raising this number makes onUpgrade run on existing installs and
        // wipe current values.
        super(context, "boardTemp.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // ID is the integer primary key, so each ID can hold only one row and a second insert of
        // the same ID fails.
        String tempTable = "CREATE TABLE Temp_Var (ID INTEGER PRIMARY KEY,VAL TEXT)";
        sqLiteDatabase.execSQL(tempTable);

        // Each helper call stores the current row and moves "ID" on to the given number.
        ContentValues values = new ContentValues() ;
        // Seeding starts at ID 1. Because each helper call inserts the current row and then sets
        // ID to the number it is given, this call writes row 1 and leaves ID at 2. Traced through,
        // "0" goes to rows 1, 2, 8, 9, 11 to 18 and 40 to 45, and "" goes to rows 3 to 7, 10 and
        // 19 to 39.
        values.put("ID", 1);
        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 2, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 3, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 4, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 5, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 6, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 7, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 8, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 9, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 10, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 11, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 12, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 13, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 14, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 15, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 16, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 17, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 18, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 19, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 20, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 21, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 22, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 23, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 24, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 25, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 26, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 27, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 28, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 29, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 30, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 31, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 32, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 33, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 34, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 35, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 36, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 37, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 38, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 39, "ID");

        values.put("VAL", "");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 40, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 41, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 42, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 43, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 44, "ID");

        values.put("VAL", "0");
        DatabaseUtil.insertAndPut(sqLiteDatabase, "Temp_Var", null, values, 45, "ID");

        values.put("VAL", "0");
        // The last row, ID 45, is inserted directly because no next ID is needed after it.
        sqLiteDatabase.insert("Temp_Var",null, values);


    }

    /**
     * Updates VAL only where the row exists and returns whether at least one row changed, so
     * setValue("3", "abc") gives true and setValue("99", "x") gives false without creating row 99.
     * ID is written back with the same value as the match.
     */
    public Boolean setValue(String index, String value){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues() ;

        values.put("ID", index);
        values.put("VAL", value);
        int i = db.update("Temp_Var", values, "ID = ?", new String[]{index});
        if (i>0){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns "" when no row matches, so an unknown ID reads the same as a seeded empty row. The
     * primary key allows at most one match, so the loop keeps that single value.
     */
    public String getValue(String index){
        SQLiteDatabase db = this.getReadableDatabase();

        String value = "";
        Cursor c = db.query(
                "Temp_Var",
                new String[]{"VAL"},
                "ID = ?",
                new String[]{index},
                null,
                null,
                null);
        while (c.moveToNext()){
            value = c.getString(0);
        }
        c.close();
        return value;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Temp_Var");
        onCreate(sqLiteDatabase);
    }


}
