/*
 * A ContentProvider over a single SQLite table. Every request is first routed by sUriMatcher. The
 * directory uri acts on whatever rows the caller's selection chooses, while an id uri goes through
 * withId and withIdArg, which prepend an "_id = ?" test and its argument to what the caller
 * passed. Writes call notifyChange on the request uri and query registers that uri on its cursor,
 * so open cursors learn of changes. DatabaseHelper opens the database on the first get call after
 * onCreate.
 */
package com.garvebex.apps.notepad.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores notes and task lists in the SQLite table "notes" and serves them at
 * {@link Note#CONTENT_URI} (all rows) and {@link Note#CONTENT_URI}/&lt;id&gt; (one row).
 */
public class NotesProvider extends ContentProvider {

    private static final String DATABASE_NAME = "notepad.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notes";

    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(Note.AUTHORITY, "notes", NOTES);
        // "#" matches only a numeric segment, so notes/abc falls to NO_MATCH and each method
        // throws for it.
        sUriMatcher.addURI(Note.AUTHORITY, "notes/#", NOTE_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "created INTEGER,"
                    + "title TEXT,"
                    + "body TEXT,"
                    + "color TEXT,"
                    + "priority INTEGER,"
                    + "type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so raising
            // DATABASE_VERSION discards all stored notes.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                return "vnd.android.cursor.dir/vnd.garvebex.note";
            case NOTE_ID:
                return "vnd.android.cursor.item/vnd.garvebex.note";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String where;
        String[] whereArgs;
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                where = selection;
                whereArgs = selectionArgs;
                break;
            case NOTE_ID:
                where = withId(selection);
                whereArgs = withIdArg(uri, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (TextUtils.isEmpty(sortOrder)) {
            // Without a caller order, rows come back by _id ascending, which with AUTOINCREMENT is
            // insertion order.
            sortOrder = "_id";
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(TABLE, projection, where, whereArgs, null, null, sortOrder);
        // Ties the cursor to the request uri, so changes later signalled through notifyChange
        // reach observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Inserts only at the directory uri; an id uri is rejected because SQLite chooses the row
        // id.
        if (sUriMatcher.match(uri) != NOTES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Works on a copy, so the defaults added below never change the caller's values.
        ContentValues values = initialValues != null ? new ContentValues(initialValues)
                : new ContentValues();
        // Each column missing from the values gets a default, so every row has all six data
        // columns set. A value given as null is kept, since containsKey is still true for it.
        if (!values.containsKey("created")) {
            values.put("created", System.currentTimeMillis());
        }
        if (!values.containsKey("title")) {
            values.put("title", getContext().getString(android.R.string.untitled));
        }
        if (!values.containsKey("body")) {
            values.put("body", "");
        }
        if (!values.containsKey("color")) {
            // This default is not one of Note.ColorStr's entries.
            values.put("color", "UNKNOWN");
        }
        if (!values.containsKey("priority")) {
            values.put("priority", 0);
        }
        if (!values.containsKey("type")) {
            values.put("type", 0);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(TABLE, null, values);
        // db.insert returns -1 on failure; then null is returned and no change is signalled.
        if (rowId < 0) {
            return null;
        }
        Uri noteUri = ContentUris.withAppendedId(Note.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                count = db.delete(TABLE, selection, selectionArgs);
                break;
            case NOTE_ID:
                count = db.delete(TABLE, withId(selection), withIdArg(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Signals even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns before touching the database, and without signalling, when there is nothing to
        // write.
        if (values == null || values.size() == 0) {
            return 0;
        }
        // The row is addressed by the uri; an "_id" in the values is not written.
        ContentValues update = new ContentValues(values);
        update.remove("_id");
        // Values holding only "_id" leave nothing to write and end here the same way.
        if (update.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case NOTES:
                count = db.update(TABLE, update, selection, selectionArgs);
                break;
            case NOTE_ID:
                count = db.update(TABLE, update, withId(selection), withIdArg(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String withId(String selection) {
        // Example: selection "type = ?" becomes "_id = ? AND (type = ?)". The parentheses keep an
        // OR in the caller's selection from escaping the id test.
        return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        String id = uri.getPathSegments().get(1);
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}
