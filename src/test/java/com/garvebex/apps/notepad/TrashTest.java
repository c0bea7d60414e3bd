/*
 * Exercises the trash screen against its own SQLite table. Each test seeds entries the way the app
 * trashes notes and task lists: a provider insert, a copy into the trash table with create and
 * delete times, then deletion of the provider row. Tests then open the screen and use each row's
 * options menu, the preview dialog fragment and confirmation dialogs. They check the list's views,
 * the trash row count and, for restore, the provider row and the Firestore document. Task list
 * bodies use the nested-JSON shape TasksActivity writes, so the preview's task layout can be
 * checked.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.NoteTrashList;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    /** 14 Nov 2023, the created time of every test note. */
    private static final long CREATED = 1700000000000L;

    /**
     * Columns read back, so Note.fromCursor has every field the trash copy needs.
     */
    private static final String[] PROJECTION = {"_id", "created", "title", "body", "color", "priority", "type"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * A provider row moved into the trash as NoteEdit (type 0) and TasksActivity (type 1) do it:
     * the row's values copied into the trash table with the delete time, then the row deleted.
     */
    private void trash(String title, String body, int type, int priority) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("color", Note.ColorStr[1]);
        values.put("priority", priority);
        values.put("type", type);
        values.put("created", CREATED);
        // The trash entry takes its values from the row read back from the provider, not from the
        // raw inputs.
        Uri uri = resolver.insert(Note.CONTENT_URI, values);
        Cursor c = resolver.query(uri, PROJECTION, null, null, null);
        ContentValues note = Note.fromCursor(c).getContentValues();
        c.close();

        ContentValues entry = new ContentValues();
        entry.put("title", note.getAsString("title"));
        // The delete time is the current clock, which the preview test checks only by year.
        entry.put("delete_timestamp", System.currentTimeMillis());
        entry.put("create_timestamp", note.getAsLong("created"));
        entry.put("body", note.getAsString("body"));
        // Priority is copied as text; restore must still give back the number 2.
        entry.put("priority", note.getAsString("priority"));
        entry.put("color", note.getAsString("color"));
        entry.put("type", type);
        NoteTrashSQLiteDBHelper helper = new NoteTrashSQLiteDBHelper(context);
        helper.getWritableDatabase().insert("trash", null, entry);
        helper.close();
        // After this the note exists only in the trash, so restore must produce exactly one
        // provider row.
        resolver.delete(uri, null, null);
    }

    /** A task list body as TasksActivity stores it: each task array as a JSON string in the map. */
    private static String taskBody(List<Map<String, Object>> open, List<Map<String, Object>> completed) {
        Gson gson = new Gson();
        Map<String, Object> tasks = new HashMap<>();
        // list_id is fixed and unrelated to the provider row id the note gets.
        tasks.put("list_id", "1");
        tasks.put("list_name", "Chores");
        tasks.put("created_date", "");
        tasks.put("list_tasks", gson.toJson(open));
        tasks.put("complete_tasks", gson.toJson(completed));
        return gson.toJson(tasks);
    }

    /** A task as TasksActivity adds it, with sub-tasks as TaskRecyclerViewAdapter stores them. */
    private static Map<String, Object> task(String name, String... subTasks) {
        List<Map<String, Object>> subs = new ArrayList<>();
        for (String sub : subTasks) {
            Map<String, Object> subTask = new HashMap<>();
            subTask.put("task", sub);
            subTask.put("status", false);
            subs.add(subTask);
        }
        Map<String, Object> task = new HashMap<>();
        task.put("m_id", "m" + name);
        task.put("detail", name + " detail");
        task.put("task", name);
        task.put("timestamp", "0");
        // With no sub-tasks the field is an empty string rather than "[]".
        task.put("sub_tasks", subs.isEmpty() ? "" : new Gson().toJson(subs));
        return task;
    }

    /** The trash as NoteList's trash button opens it. */
    private NoteTrashList open() {
        NoteTrashList list = Robolectric.buildActivity(NoteTrashList.class,
                new Intent(context, NoteTrashList.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static RecyclerView recycler(NoteTrashList list) {
        RecyclerView rv = list.findViewById(R.id.trash_recycler_view);
        // A fixed 480 by 1600 size lays out rows as children, so getChildAt(row) works when the
        // seeded rows fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks an entry of a row's options menu. */
    private static void choose(NoteTrashList list, int row, int item) {
        recycler(list).getChildAt(row).findViewById(R.id.trash_item_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener ShadowPopupMenu exposes is called directly with the chosen item, then the
        // looper is idled for any posted work.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked dialog is returned so its message can still be read.
        return dialog;
    }

    private Dialog preview(NoteTrashList list, int row) {
        choose(list, row, R.id.preview_options);
        // The preview is a framework DialogFragment found by its tag, so its dialog's window holds
        // the preview views.
        return ((DialogFragment) list.getFragmentManager().findFragmentByTag("trash_preview")).getDialog();
    }

    private long trashCount() {
        NoteTrashSQLiteDBHelper helper = new NoteTrashSQLiteDBHelper(context);
        // The helper is closed after counting, as in trash().
        long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "trash");
        helper.close();
        return count;
    }

    /**
     * The empty state means the empty view is shown, the list is hidden and delete-all is
     * disabled.
     */
    private static void assertEmpty(NoteTrashList list) {
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.trash_recycler_view).getVisibility());
        assertFalse(list.findViewById(R.id.trash_delete_all).isEnabled());
    }

    @Test
    public void listShowsEachTrashedNoteAndTaskListAndTheEmptyViewWhenNone() {
        assertEmpty(open());

        trash("Groceries", "milk and bread", 0, 0);
        trash("Chores", taskBody(Arrays.asList(task("Sweep")), Collections.emptyList()), 1, 0);
        NoteTrashList list = open();

        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        assertTrue(list.findViewById(R.id.trash_delete_all).isEnabled());
        RecyclerView rv = recycler(list);
        // Rows appear in insertion order. A task list's row body is empty instead of showing its
        // JSON.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Groceries", text(rv.getChildAt(0), R.id.trash_title));
        assertEquals("milk and bread", text(rv.getChildAt(0), R.id.trash_body));
        assertEquals("Chores", text(rv.getChildAt(1), R.id.trash_title));
        assertEquals("", text(rv.getChildAt(1), R.id.trash_body));
    }

    @Test
    public void aNoteWithAPriorityShowsItsBody() {
        // A non-zero priority must not hide the body.
        trash("Urgent", "call the bank", 0, 1);
        assertEquals("call the bank", text(recycler(open()).getChildAt(0), R.id.trash_body));
    }

    @Test
    public void previewShowsTheNoteOrTheTaskListsTasksWithCreatedAndDeletedDates() {
        trash("Groceries", "milk and bread", 0, 0);
        trash("Chores", taskBody(Arrays.asList(task("Sweep", "Corners")), Arrays.asList(task("Dust"))), 1, 0);
        NoteTrashList list = open();

        Dialog note = preview(list, 0);
        assertEquals("Groceries", text(note.getWindow().getDecorView(), R.id.trash_preview_title));
        assertEquals("milk and bread", text(note.getWindow().getDecorView(), R.id.trash_preview_body));
        String created = text(note.getWindow().getDecorView(), R.id.trash_preview_created);
        // The created date comes from CREATED, so its year and month text are fixed.
        assertTrue(created, created.contains("2023") && created.contains("Nov"));
        String deleted = text(note.getWindow().getDecorView(), R.id.trash_preview_deleted);
        assertTrue(deleted, deleted.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("trash_preview")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        String tasks = text(preview(list, 1).getWindow().getDecorView(), R.id.trash_preview_body);
        // Layout of a task in the preview: its name, then its detail after one space, then each
        // sub-task after two spaces and a bullet, each on its own line.
        assertTrue(tasks, tasks.contains("Sweep\n Sweep detail\n  \u2022 Corners"));
        // The completed part starts with the header and its count, then a blank line, then the
        // completed task names.
        assertTrue(tasks, tasks.contains(list.getString(R.string.completed_task) + " (1)\n\nDust"));
    }

    @Test
    public void previewShowsCompletedTasksWhenNoneAreOpen() {
        trash("Done list", taskBody(Collections.emptyList(), Arrays.asList(task("Wash"), task("Iron"))), 1, 0);
        NoteTrashList list = open();
        String tasks = text(preview(list, 0).getWindow().getDecorView(), R.id.trash_preview_body);
        // With no open tasks the completed header still comes first, followed by one task per
        // line.
        assertTrue(tasks, tasks.contains(list.getString(R.string.completed_task) + " (2)\n\nWash\nIron"));
    }

    @Test
    public void restorePutsTheRowBackIntoTheNotesAndTheCloudAndEmptiesTheTrash() {
        String email = "trash@example.com";
        // Sync is switched on for a user key, so restore also writes the note to that key's
        // Firestore collection. commit is synchronous, so the screen sees the values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notepad_synced", true).putString("user_email", email).commit();
        trash("Groceries", "milk and bread", 0, 2);
        NoteTrashList list = open();

        choose(list, 0, R.id.restore_options);
        confirm();

        Cursor c = resolver.query(Note.CONTENT_URI, PROJECTION, null, null, null);
        assertEquals(1, c.getCount());
        Note note = Note.fromCursor(c);
        c.close();
        assertEquals("Groceries", note.getTitle());
        assertEquals("milk and bread", note.getBody());
        assertEquals(2, note.getPriority());
        assertEquals(Note.ColorStr[1], note.getColor());
        // The restored note's document id is its provider row id.
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection(email)
                .document(note.getId()).get().getResult();
        assertEquals("Groceries", doc.getString("title"));
        // Restore removes the entry from the trash table, and the screen switches to its empty
        // state.
        assertEquals(0, trashCount());
        assertEmpty(list);
    }

    @Test
    public void deleteRemovesOneRowWithTheTaskListsWording() {
        trash("Groceries", "milk and bread", 0, 0);
        trash("Chores", taskBody(Collections.emptyList(), Collections.emptyList()), 1, 0);
        NoteTrashList list = open();

        choose(list, 1, R.id.delete_options);
        AlertDialog dialog = confirm();

        // Row 1 is the task list, so the confirmation uses the task list wording. Only that row is
        // deleted.
        assertEquals(list.getString(R.string.delete_confirmation_Task),
                shadowOf(dialog).getMessage().toString());
        assertEquals(1, trashCount());
        RecyclerView rv = recycler(list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Groceries", text(rv.getChildAt(0), R.id.trash_title));
    }

    @Test
    public void deleteAllEmptiesTheTrash() {
        trash("Groceries", "milk and bread", 0, 0);
        trash("Chores", taskBody(Collections.emptyList(), Collections.emptyList()), 1, 0);
        NoteTrashList list = open();

        // Delete-all also asks for confirmation before it clears the table.
        list.findViewById(R.id.trash_delete_all).performClick();
        confirm();

        assertEquals(0, trashCount());
        assertEmpty(list);
    }
}
