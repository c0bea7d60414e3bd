/*
 * Exercises the note list against the app's own content provider, filling it through the resolver
 * and reading results back the way the list binds its rows. The tests cover the sort order taken
 * from shared preferences, tapping a row to edit it, and search across plain bodies and JSON task
 * lists. They also cover export, where a provider registered under the MediaStore authority
 * records each insert and the bytes written to it. Robolectric builds a new application for every
 * test, so rows and preferences do not carry over between tests.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvebex.apps.notepad.provider.Note;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Type 0 is a plain note and type 1 a task list whose body holds JSON, as the tests below use
     * them. The method returns the new row's URI.
     */
    private Uri insert(String title, String body, int type) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("type", type);
        return app.getContentResolver().insert(Note.CONTENT_URI, values);
    }

    /** The note list as SplashActivity starts it. */
    private Activity openList() {
        // setup runs through resume, so the list's adapter is filled before any assertion reads
        // it.
        return Robolectric.buildActivity(NoteList.class, new Intent(app, NoteList.class)).setup().get();
    }

    private static String text(ListView list, int position, int id) {
        // Asking the adapter for a new view, with no view to reuse, binds that position directly.
        // The text is therefore read without depending on the ListView having laid out any
        // children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNotesInChosenOrderAndTapOpensTheEditor() {
        Uri alpha = insert("Alpha", "first body", 0);
        insert("Beta", "second body", 0);
        insert("Chores", "{\"list_name\":\"Chores\",\"list_tasks\":\"[]\"}", 1);
        // sortOrder "1" sorts by title, and sortAscending false reverses it, giving Chores, Beta,
        // Alpha. commit writes synchronously, so the values are in place before the activity reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sortOrder", "1").putBoolean("sortAscending", false).commit();

        Activity list = openList();
        ListView notes = list.findViewById(android.R.id.list);
        // The task list counts as a row like the two plain notes.
        assertEquals(3, notes.getAdapter().getCount());
        assertEquals("Chores", text(notes, 0, android.R.id.text1));
        assertEquals("", text(notes, 0, android.R.id.text2)); // a task list shows no stored JSON
        assertEquals("Beta", text(notes, 1, android.R.id.text1));
        assertEquals("Alpha", text(notes, 2, android.R.id.text1));
        assertEquals("first body", text(notes, 2, android.R.id.text2));

        // After the descending sort, position 2 is Alpha. The edit intent must carry Alpha's URI,
        // which shows the list builds the URI from the row's id.
        notes.performItemClick(null, 2, notes.getItemIdAtPosition(2));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(alpha, edit.getData());
    }

    @Test
    public void searchFindsNoteByBodyAndTaskListBySubTask() {
        // Each level is nested as a JSON string inside its parent. list_tasks holds an encoded
        // array whose items hold sub_tasks as another encoded array, so search must decode twice
        // to reach the sub-task text.
        Gson gson = new Gson();
        insert("Groceries", "buy fresh milk", 0);
        Map<String, Object> sub = new HashMap<>();
        sub.put("s_id", "1");
        sub.put("task", "call the plumber");
        sub.put("detail", "");
        sub.put("timestamp", "0");
        Map<String, Object> task = new HashMap<>();
        task.put("m_id", "1");
        task.put("task", "fix the sink");
        task.put("detail", "kitchen");
        task.put("timestamp", "0");
        task.put("sub_tasks", gson.toJson(Arrays.asList(sub)));
        Map<String, Object> list = new HashMap<>();
        list.put("list_name", "House");
        list.put("created_date", "");
        list.put("list_tasks", gson.toJson(Arrays.asList(task)));
        list.put("complete_tasks", gson.toJson(new ArrayList<>()));
        insert("House", gson.toJson(list), 1);

        Activity activity = openList();
        ListView notes = activity.findViewById(android.R.id.list);
        ListView results = activity.findViewById(R.id.searchList);
        TextView empty = activity.findViewById(R.id.empty_view);
        // The input field is fetched only after the search button has been tapped.
        activity.findViewById(R.id.search_button).performClick();
        EditText search = activity.findViewById(android.R.id.input);

        // "MILK" matches "buy fresh milk", so matching ignores case. Each setText filters at once,
        // without a key event or an idle looper.
        search.setText("MILK");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Groceries", text(results, 0, R.id.title));
        assertEquals("buy fresh milk", text(results, 0, R.id.body));

        // "plumber" occurs only in the sub-task. The result shows the list's name as its title and
        // the matching sub-task text as its body.
        search.setText("plumber");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("House", text(results, 0, R.id.title));
        assertEquals("call the plumber", text(results, 0, R.id.body));

        // A match in the main task shows that task's own text as the body.
        search.setText("sink");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("fix the sink", text(results, 0, R.id.body));

        // "list_name" occurs in the stored string but must find nothing. Both misses hide the
        // result list and show the no-results text.
        for (String word : new String[] {"nowhere", "list_name"}) { // key names of the JSON are no hit
            search.setText(word);
            assertEquals(View.GONE, results.getVisibility());
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(app.getString(R.string.search_noresults), empty.getText().toString());
        }

        // Clearing the query brings back the full list of two rows: one note and one task list.
        search.setText("");
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, notes.getAdapter().getCount());
    }

    /** Stands in for MediaStore: keeps the inserted rows and what is written to each. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Both lists are parallel: index n holds the values and the bytes of the item whose id is
         * n + 1.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<ByteArrayOutputStream> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes by the caller cannot alter the record.
            rows.add(new ContentValues(values));
            // Ids start at 1, because the size is read after the add: the first insert gets id 1.
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            files.add(out);
            // The stream is registered with the shadow resolver, so opening an output stream on
            // this URI writes into the buffer the test reads later.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, out);
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.RELATIVE_PATH});
            // Every query returns one row holding only RELATIVE_PATH, looked up at id minus one.
            // An id of 0, or one above the inserted count, throws IndexOutOfBoundsException.
            c.addRow(new Object[] {rows.get((int) ContentUris.parseId(uri) - 1)
                    .getAsString(MediaStore.MediaColumns.RELATIVE_PATH)});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void exportWritesEachNoteBodyToAFile() {
        MediaFiles media = Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // AsyncTasks run inline on the calling thread, so the export finishes within the click and
        // the following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        insert("Alpha", "first body", 0);
        insert("Beta", "second body", 0);
        // The folder "Mine" should appear in every relative path as
        // Download/UltimateNotepad/Mine/.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sdFolder", "Mine").commit();

        Activity list = openList();
        list.findViewById(R.id.export_import).performClick();
        // Runs whatever the export posted back to the main thread.
        ShadowLooper.idleMainLooper();

        // The folder entry, then one text file per note.
        assertEquals(3, media.rows.size());
        // Index 0 is the folder entry, so the note files follow from index 1 in insert order:
        // Alpha, then Beta.
        assertEquals("first body", media.files.get(1).toString());
        assertEquals("second body", media.files.get(2).toString());
        assertTrue(media.rows.get(1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Alpha"));
        // Every insert, the folder entry included, must carry the same relative path.
        for (ContentValues row : media.rows) {
            assertEquals("Download/UltimateNotepad/Mine/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        }
        assertTrue(media.rows.get(2).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Beta"));
    }
}
