/*
 * Helper for inserting a run of rows that reuse one ContentValues object, changing a single key
 * between inserts.
 */
package app.support.common.helpers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseUtil {

    /**
     * Inserts values as one row, then sets key to nextValue so the next row can be put and
     * inserted.
     */
    public static long insertAndPut(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values, int nextValue, String key) {
        long result = db.insert(table, nullColumnHack, values);
        // Runs after the insert, so it affects only the next row; result is insert's row id, or -1
        // on failure.
        values.put(key, nextValue);
        return result;
    }
}
