/*
 * Notes are built in two ways: fromCursor copies the first row of a query, typing each column by
 * its name, and fromContentValues copies given values. Either way, the id seen at construction is
 * captured once into mId as a fallback. The static arrays are lookup tables: ColorStr is indexed
 * by picker position, and the three icon arrays line up with PriorityStr, four entries each, so
 * any stored priority from 0 to 3 indexes all of them.
 */
package com.garvebex.apps.notepad.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garvebex.apps.notepad.R;

/**
 * One row of the notes provider: a note (type 0) or a task list (type 1). The getters read the
 * note's own ContentValues, so values a caller puts into getContentValues() show in them; the id
 * is also kept apart, so getId() and getUri() still answer after "_id" is removed from them.
 */
public class Note {

    public static final String AUTHORITY = "com.garvebex.apps.notepad.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

    /**
     * The colour palette, as stored in the color column (the same strings, in the same order, as
     * R.array.backgroundColorValues). The colour picker reports an index into this array.
     */
    public static final String[] ColorStr = {
            "#FFFFFF", "#FFF9C4", "#FFE0B2", "#FFCDD2",
            "#E1BEE7", "#BBDEFB", "#C8E6C9", "#E0E0E0"
    };

    /**
     * Priority labels; the index is the stored priority and 0 means none.
     */
    public static final String[] PriorityStr = {"None", "High", "Medium", "Low"};

    /** Icons of the priority button, index = priority. */
    public static final int[] priority_icons = {
            R.drawable.priority, R.drawable.red_note, R.drawable.blue_note, R.drawable.green_note
    };

    /** Row icons of notes, index = priority. */
    public static final int[] priority_notes = {
            R.drawable.notes, R.drawable.note_red, R.drawable.note_blue, R.drawable.note_green
    };

    /** Row icons of task lists, index = priority. */
    public static final int[] priority_task = {
            R.drawable.icon_tab_task_selected, R.drawable.task_red, R.drawable.task_blue, R.drawable.task_green
    };

    /**
     * Shared with callers through getContentValues(); the reference is final, so changes are made
     * by mutating it.
     */
    private final ContentValues mValues;
    /**
     * The id at construction, or null if the values had none; getId uses it only when "_id" is
     * gone from mValues.
     */
    private final String mId;

    private Note(ContentValues values) {
        mValues = values;
        mId = values.getAsString("_id");
    }

    /**
     * Reads the first row of the cursor, whatever its position; null for a null or empty cursor.
     */
    public static Note fromCursor(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if (cursor.isNull(i)) {
                values.putNull(name);
            } else if ("_id".equals(name) || "created".equals(name)) {
                // Numeric columns are kept typed, so _id 5 is stored as Long 5 and getId's
                // getAsString yields "5". Other non-null columns are read as text.
                values.put(name, cursor.getLong(i));
            } else if ("priority".equals(name) || "type".equals(name)) {
                values.put(name, cursor.getInt(i));
            } else {
                values.put(name, cursor.getString(i));
            }
        }
        return new Note(values);
    }

    public static Note fromContentValues(ContentValues values) {
        // Copies the values, so later changes to the caller's ContentValues do not reach the note.
        return new Note(new ContentValues(values));
    }

    /**
     * The note's own values (not a copy).
     */
    public ContentValues getContentValues() {
        return mValues;
    }

    public String getId() {
        String id = mValues.getAsString("_id");
        // A live "_id" wins: putting "_id" = 9 after building from id 5 makes getId return "9".
        return id != null ? id : mId;
    }

    public Uri getUri() {
        String id = getId();
        if (id == null) {
            return null;
        }
        return CONTENT_URI.buildUpon().appendPath(id).build();
    }

    public String getTitle() {
        return mValues.getAsString("title");
    }

    public String getBody() {
        return mValues.getAsString("body");
    }

    public String getColor() {
        return mValues.getAsString("color");
    }

    public int getPriority() {
        Integer priority = mValues.getAsInteger("priority");
        // A missing or null priority reads as 0, the "None" entry of PriorityStr.
        return priority != null ? priority : 0;
    }
}
