package app.common.text.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class StringBuilderUtil {

    public static StringBuilder of(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder of(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /**
     * Inserts values as one row, then sets key to n so the next row can be put and inserted.
     */
    public static long insertAndPut(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values, int n, String key) {
        long result = db.insert(table, nullColumnHack, values);
        values.put(key, n);
        return result;
    }
}
