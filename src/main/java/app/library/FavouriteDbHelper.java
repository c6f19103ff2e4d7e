/*
 * Keeps favourite books in a SQLite table where a book is matched on five text columns, and
 * reports whether a given combination is already stored; any change of schema version drops the
 * table, discarding saved favourites.
 */
package app.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteDbHelper extends SQLiteOpenHelper {
    public FavouriteDbHelper(Context context) {
        // The database file is "BookLibrary.db" at schema version 4; raising the number makes
        // existing installs run onUpgrade.
        super(context, "BookLibrary.db", null, 4);
    }

    public boolean isBookInFavourites(String bookName, String author,
                                      String publisher, String edition, String location) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from favouriteList where book_name = ? and " +
                        "author = ? and publisher = ? and edition = ? and location = ?",
                new String[]{bookName, author, publisher, edition, location});
        // A match needs all five values equal, and one row is enough, so duplicate rows still give
        // true; the cursor is closed on both branches.
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        else {
            cursor.close();
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favouriteList (book_name TEXT," +
                "author TEXT,publisher TEXT,edition TEXT,location TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No rows are carried over: the old table is dropped and recreated with the same columns
        // as onCreate.
        db.execSQL("DROP TABLE IF EXISTS favouriteList");
        db.execSQL("CREATE TABLE favouriteList (book_name TEXT," +
                "author TEXT,publisher TEXT,edition TEXT,location TEXT)");
    }
}
