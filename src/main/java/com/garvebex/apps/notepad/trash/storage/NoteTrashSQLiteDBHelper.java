/*
 * Keeps the SQLite database for trashed notes: a single trash table whose column names are
 * published as constants so other code can build queries and content values against it. The table
 * is created on first open, and a schema step runs when the stored version is older than
 * DATABASE_VERSION.
 */
package com.garvebex.apps.notepad.trash.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteTrashSQLiteDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "note_trash_db";
    public static final String NOTE_TABLE_NAME = "trash";
    public static final String NOTE_COLUMN_ID = "_id";
    public static final String NOTE_COLUMN_TITLE = "title";
    public static final String NOTE_COLUMN_BODY = "body";
    public static final String NOTE_COLUMN_CREATE_TIMESTAMP = "create_timestamp";
    public static final String NOTE_COLUMN_DELETE_TIMESTAMP = "delete_timestamp";
    public static final String NOTE_COLUMN_COLOR = "color";
    public static final String NOTE_COLUMN_PRIORITY = "priority";
    public static final String NOTE_TYPE="type";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static final int DATABASE_VERSION = 2;

    public NoteTrashSQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE trash (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " title TEXT, " +
                        "delete_timestamp LONG, " +
                        "create_timestamp LONG, " +
                        "body TEXT ," +
                        " color INT ," +
                        " priority TEXT," +
                        "type INTEGER)"
        );
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the type column is added, defaulting to 0, so notes already in the trash survive
        // the upgrade; the other branch drops the table along with all its rows and rebuilds it.
        if(newVersion > oldVersion){
            db.execSQL("ALTER TABLE trash ADD COLUMN type INTEGER DEFAULT 0");
        }
        else{
            db.execSQL("DROP TABLE IF EXISTS trash");
            onCreate(db);
        }

    }
}
