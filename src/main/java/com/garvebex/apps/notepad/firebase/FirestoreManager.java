/*
 * Copies notes from the notes provider to Firestore and keeps the copies current. syncNotes
 * uploads every row and, only when all those writes succeed, sets the two preference flags that
 * syncedEmail later reads. saveNote and deleteNote then mirror single edits, but only while those
 * flags say synced and an email is stored. All three methods build documents the same way: fromRow
 * turns a row read with PROJECTION into a field map, and the document id is the decimal text of
 * _id, so the note with _id 12 is document "12" in the email's collection.
 */
package com.garvebex.apps.notepad.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.garvebex.apps.notepad.NoteList;
import com.garvebex.apps.notepad.provider.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirrors the notes provider into the cloud store: one collection per account (its email), one
 * document per note, named by the note's _id and holding the note's columns.
 */
public class FirestoreManager {
    private static final String TAG = "FirestoreManager";

    /**
     * Column order matters: fromRow reads by position, so index 0 is _id and index 6 is type, and
     * reordering here means reordering there.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "created", "title", "body", "color", "priority", "type"
    };

    /**
     * Writes every note of the provider, in the list's sort order, to the account's collection,
     * then records the sync and tells the user.
     */
    public static void syncNotes(final Context context, final String email, boolean sortAscending, int sortOrder) {
        if (email == null || email.isEmpty()) {
            return;
        }
        // The sort only decides the order in which the writes are started; each document is
        // written separately.
        String order = NoteList.sortClause(sortOrder, sortAscending);

        CollectionReference notes = FirebaseFirestore.getInstance().collection(email);
        List<Task<Void>> writes = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Note.CONTENT_URI, PROJECTION, null, null, order);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Map<String, Object> fields = fromRow(cursor);
                    // set replaces the whole document, so a second sync overwrites each note's
                    // earlier copy rather than merging into it.
                    writes.add(notes.document(String.valueOf(fields.get("_id"))).set(fields));
                }
            } finally {
                cursor.close();
            }
        }

        // whenAll succeeds only if every write succeeds. With no rows, or a null cursor, the list
        // is empty and the task completes successfully at once, so the sync is still recorded.
        Tasks.whenAll(writes).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Setting synced and clearing synced_negative together is exactly the pair
                    // syncedEmail checks, so single-note mirroring starts after this.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("notepad_synced", true)
                            .putBoolean("notepad_synced_negative", false)
                            .commit();
                    Toast.makeText(context, "Notes are synced with email : " + email,
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.e(TAG, "sync failed", task.getException());
                    Toast.makeText(context, "Notes could not be synced", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Writes the note at this uri to the account's collection while the notes are synced. */
    public static void saveNote(Context context, Uri uri) {
        String email = syncedEmail(context);
        if (email == null || uri == null) {
            return;
        }
        // The uri is expected to name one note; only the first row is used.
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Map<String, Object> fields = fromRow(cursor);
                FirebaseFirestore.getInstance().collection(email)
                        .document(String.valueOf(fields.get("_id"))).set(fields);
            }
        } finally {
            cursor.close();
        }
    }

    /** Removes the document of the note with this id while the notes are synced. */
    public static void deleteNote(Context context, String id) {
        String email = syncedEmail(context);
        if (email == null || id == null || id.isEmpty()) {
            return;
        }
        // id must be the decimal _id text that the other methods use as the document name, e.g.
        // "12".
        FirebaseFirestore.getInstance().collection(email).document(id).delete();
    }

    /** The account the notes are synced with, or null when they are not synced. */
    private static String syncedEmail(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String email = preferences.getString("user_email", "");
        // Mirroring needs all three: synced set, synced_negative not set, and a non-empty
        // user_email. If any one fails, null is returned and the callers do nothing.
        if (!preferences.getBoolean("notepad_synced", false)
                || preferences.getBoolean("notepad_synced_negative", false)
                || email == null || email.isEmpty()) {
            return null;
        }
        return email;
    }

    private static Map<String, Object> fromRow(Cursor cursor) {
        Map<String, Object> fields = new HashMap<>();
        // Positions follow PROJECTION, so the cursor must come from a query made with that
        // projection.
        fields.put("_id", cursor.getLong(0));
        fields.put("created", cursor.getLong(1));
        fields.put("title", cursor.getString(2));
        fields.put("body", cursor.getString(3));
        fields.put("color", cursor.getString(4));
        fields.put("priority", cursor.getInt(5));
        fields.put("type", cursor.getInt(6));
        return fields;
    }
}
