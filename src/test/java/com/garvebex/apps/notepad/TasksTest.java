/*
 * Drives the task-list screen and the task detail screen end to end through the notes content
 * provider. Each test seeds a row whose body is JSON holding the open and completed task arrays,
 * each as a nested JSON string. It then clicks through the screen, its bottom sheets and dialogs,
 * and decodes the row again to check names, details, timestamps and sub-tasks. ctl and
 * detailIntent keep the latest list controller and detail intent, so a test can cycle the list's
 * lifecycle around a returned result. A shadow replaces PdfDocument's native calls, so the
 * share-as-PDF path can run and its drawn text can be read back.
 */
package com.garvebex.apps.notepad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvebex.apps.notepad.Task.TaskDetail_Activity;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;
import com.garvebex.apps.notepad.utils.CommonUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Used both to build seed bodies and to decode stored ones. The sub-task checks compare its
     * output as whole strings, so they rely on equal maps serialising identically.
     */
    private static final Gson GSON = new Gson();
    /**
     * Body keys under which the open and completed arrays are stored, each as a JSON string rather
     * than a nested array.
     */
    private static final String OPEN = "list_tasks", DONE = "complete_tasks";
    private Context ctx;
    /**
     * Set by every open() call; markCompleteUncompleteInDetailAndUndoOnList pauses and restarts
     * the activity through it.
     */
    private ActivityController<TasksActivity> ctl;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Pairs up alternating arguments: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count fails on
     * kv[i + 1], and a non-String key fails the cast.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static HashMap<String, Object> task(String name, String ts, Object subs) {
        // The name doubles as m_id. With no sub-tasks the field is an empty string, not "[]",
        // which is the form removedSubTaskRowTakesItsEntryAlong expects back.
        return map("m_id", name, "task", name, "detail", "", "timestamp", ts, "sub_tasks", subs == null ? "" : GSON.toJson(subs));
    }

    private static HashMap<String, Object> task(String name) {
        // Timestamp "0" is the no-date value; addTaskWithDetailAndDateGetsAFreshId reads it back
        // after the date is cleared.
        return task(name, "0", null);
    }

    private static HashMap<String, Object> sub(String name, boolean status) {
        return map("s_id", name, "task", name, "detail", "", "timestamp", "0", "status", status);
    }

    /** A task list row as TasksActivity stores it. */
    private Uri insertList(String title, List<?> open, List<?> done) {
        ContentValues v = new ContentValues();
        // Type 1 and priority 2 come back in the trash copy ("Bin me12"), and priority 2 with this
        // colour is checked again after a detail save.
        v.put("type", 1);
        v.put("title", title);
        v.put("priority", 2);
        v.put("color", "#FFE0B2");
        // Two steps are needed because the body's list_id is the new row's id, taken from the last
        // segment of the returned URI.
        Uri uri = ctx.getContentResolver().insert(Note.CONTENT_URI, v);
        v.put("body", GSON.toJson(map("list_id", uri.getLastPathSegment(), "list_name", title, "created_date", "",
                OPEN, GSON.toJson(open), DONE, GSON.toJson(done))));
        ctx.getContentResolver().update(uri, v, null, null);
        return uri;
    }

    private TasksActivity open(Intent intent) {
        // setup runs create, start and resume; the controller is kept for later lifecycle steps.
        ctl = Robolectric.buildActivity(TasksActivity.class, intent).setup();
        return ctl.get();
    }

    private TasksActivity newList() {
        // With the collection URI the activity ends up with a row of its own; tests reach it
        // through mOriginalTask.
        return open(new Intent(ctx, TasksActivity.class).setData(Note.CONTENT_URI));
    }

    private TasksActivity openList(Uri uri) {
        return open(new Intent(ctx, TasksActivity.class).setData(uri).putExtra("fromEdit", true));
    }

    private Note row(Uri uri) {
        // The cursor is closed even when Note.fromCursor throws. Tests expect null here once a row
        // is deleted.
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            return Note.fromCursor(c);
        }
    }

    private List<HashMap<String, Object>> tasks(Uri uri, String key) {
        // Two decoding passes: the body becomes a map, and its task entry is itself JSON text that
        // is parsed again. Timestamps and ids stay strings because they were stored as strings.
        HashMap<String, Object> body = GSON.fromJson(row(uri).getBody(), HashMap.class);
        return GSON.fromJson(body.get(key).toString(), new TypeToken<List<HashMap<String, Object>>>() {
        }.getType());
    }

    private List<Object> names(Uri uri, String key) {
        List<Object> out = new ArrayList<>();
        for (HashMap<String, Object> t : tasks(uri, key)) out.add(t.get("task"));
        return out;
    }

    /** The view id in root (an activity or a view). */
    private static View v(Object root, int id) {
        // Both types offer findViewById, but through no shared interface, so the call is made on
        // the matching type.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static void click(Object root, int id) {
        v(root, id).performClick();
    }

    /**
     * setText, not key events, is used; text listeners still run, which is what enables the
     * sheet's save button.
     */
    private static void type(Object root, int id, String text) {
        ((EditText) v(root, id)).setText(text);
    }

    private static String text(Object root, int id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    /** Row pos of a RecyclerView, laid out. */
    private static View item(Activity a, int rvId, int pos) {
        // Idling first applies pending adapter updates. Width is exact at 1080; the 0 height spec
        // is UNSPECIFIED, so every row is bound. A position with no bound row gives a null holder
        // and a NullPointerException.
        idle();
        RecyclerView rv = a.findViewById(rvId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Acts on the most recent alert dialog, so the action that opens it must come just before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickDate(int y, int m, int d) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePicker, so pickDate(y, 0, d) picks the first month.
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View sheet(Activity a, int button) {
        click(a, button);
        idle();
        // Later lookups search the dialog's window, because sheet views are not in the activity's
        // hierarchy.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void addTask(Activity a, String name) {
        View s = sheet(a, R.id.fabTask);
        type(s, R.id.edtTaskName, name);
        click(s, R.id.txtTaskSave);
    }

    @Test
    public void newListGetsTitleOrFirstTaskAndEmptyOneIsDeleted() {
        // Three fresh lists: a typed name becomes the title, without one the first task's name
        // does, and an untouched list's row is gone after back.
        TasksActivity a = newList();
        Uri typed = a.mOriginalTask.getUri();
        type(a, R.id.edtNewListName, "Trip");
        click(a, R.id.imgBack);
        assertEquals("Trip", row(typed).getTitle());

        a = newList();
        Uri untitled = a.mOriginalTask.getUri();
        addTask(a, "Milk");
        click(a, R.id.imgBack);
        assertEquals("Milk", row(untitled).getTitle());

        a = newList();
        Uri empty = a.mOriginalTask.getUri();
        click(a, R.id.imgBack);
        assertNull(row(empty));
    }

    @Test
    public void addTaskWithDetailAndDateGetsAFreshId() {
        Uri uri = insertList("Home", asList(task("Old")), asList());
        TasksActivity a = openList(uri);
        View s = sheet(a, R.id.fabTask);
        // Save starts disabled while the name field is empty.
        assertFalse(v(s, R.id.txtTaskSave).isEnabled());
        type(s, R.id.edtTaskName, "Paint door");
        // The detail icon has to be clicked before edtTaskDetail is filled.
        click(s, R.id.imgDetail);
        type(s, R.id.edtTaskDetail, "white");
        click(s, R.id.imgCalender);
        pickDate(2030, 0, 15);
        assertTrue(v(s, R.id.llTaskDate).isShown());
        click(s, R.id.txtTaskSave);

        // New tasks go in at index 0, ahead of the seeded "Old".
        HashMap<String, Object> t = tasks(uri, OPEN).get(0);
        assertEquals(asList("Paint door", "Old"), names(uri, OPEN));
        assertEquals("white", t.get("detail"));
        assertEquals("Tue 15 Jan, 2030", CommonUtils.getDate(Long.parseLong((String) t.get("timestamp"))));
        s = sheet(a, R.id.fabTask);
        type(s, R.id.edtTaskName, "Sand door");
        click(s, R.id.imgCalender);
        pickDate(2030, 0, 16);
        // The cross clears the picked date, so the second task is saved with timestamp "0".
        click(s, R.id.imgCross);
        click(s, R.id.txtTaskSave);
        assertEquals("0", tasks(uri, OPEN).get(0).get("timestamp"));
        // Each saved task gets its own m_id, even with similar input.
        assertNotEquals(tasks(uri, OPEN).get(0).get("m_id"), tasks(uri, OPEN).get(1).get("m_id"));
        // After the second save the first task sits at adapter position 1.
        assertEquals("Paint door", text(item(a, R.id.rvTask, 1), R.id.txtTaskName));
    }

    @Test
    public void namedTaskIsSavedAfterEmptyDetailFieldWasOpened() {
        Uri uri = insertList("Home", asList(), asList());
        TasksActivity a = openList(uri);
        View s = sheet(a, R.id.llTask);
        type(s, R.id.edtTaskName, "Call Bob");
        click(s, R.id.imgDetail);
        // Any keyboard is hidden first; after that every visibility change is recorded. Saving
        // must neither show the keyboard nor raise a toast, even though the detail field was
        // opened and left empty.
        InputMethodManager imm = ctx.getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(null, 0);
        List<Boolean> shown = new ArrayList<>();
        shadowOf(imm).setSoftInputVisibilityHandler(shown::add);
        click(s, R.id.txtTaskSave);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(shown.contains(true));
        assertEquals(asList("Call Bob"), names(uri, OPEN));
    }

    @Test
    public void completeUncompleteAndLongPressDeleteTasks() {
        Uri uri = insertList("Home", asList(task("A"), task("B")),
                asList(task("C")));
        TasksActivity a = openList(uri);
        // Completing appends to the end of the completed array, as ["C", "A"] shows, and the
        // header count follows it.
        click(item(a, R.id.rvTask, 0), R.id.imgTask);
        assertEquals(asList("B"), names(uri, OPEN));
        assertEquals(asList("C", "A"), names(uri, DONE));
        assertEquals(ctx.getString(R.string.completed_task) + " (2)", text(a, R.id.txtCompleteTask));

        // The header click expands the completed list, so its rows can be laid out.
        click(a, R.id.txtCompleteTask);
        assertTrue(v(a, R.id.rvTaskComplete).isShown());
        click(item(a, R.id.rvTaskComplete, 0), R.id.imgTask);
        // Uncompleting appends to the end of the open array.
        assertEquals(asList("B", "C"), names(uri, OPEN));

        longPress(item(a, R.id.rvTask, 0).findViewById(R.id.llMain));
        confirm();
        assertEquals(asList("C"), names(uri, OPEN));
        longPress(item(a, R.id.rvTaskComplete, 0).findViewById(R.id.llMain));
        confirm();
        assertTrue(names(uri, DONE).isEmpty());
        // Neither long press may also count as a click that starts the detail screen.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Presses the view past the long-press timeout, then lifts the finger. */
    private static void longPress(View view) {
        // Both events share the down time. Idling past the long-press timeout, with a 100 ms
        // margin, lets the view's posted long-click check fire before the up event arrives.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void tickAndLongPressDeleteASubTask() {
        Uri uri = insertList("Home", asList(task("A", "0",
                asList(sub("one", false), sub("two", false)))), asList());
        TasksActivity a = openList(uri);
        // Sub-task rows are children of llSubTaskList, in stored order.
        ViewGroup subs = item(a, R.id.rvTask, 0).findViewById(R.id.llSubTaskList);
        assertEquals("two", text(subs.getChildAt(1), R.id.txt_SubTaskName));
        click(subs.getChildAt(1), R.id.imgTask);
        // Ticking changes only that entry's status; the whole stored string is compared.
        assertEquals(GSON.toJson(asList(sub("one", false), sub("two", true))),
                tasks(uri, OPEN).get(0).get("sub_tasks"));

        // The row is laid out again and the list looked up afresh before the long press.
        subs = item(a, R.id.rvTask, 0).findViewById(R.id.llSubTaskList);
        subs.getChildAt(0).performLongClick();
        confirm();
        assertEquals(GSON.toJson(asList(sub("two", true))), tasks(uri, OPEN).get(0).get("sub_tasks"));
    }

    @Test
    public void moreSheetSortsRenamesAndDeletesCompletedTasks() {
        // Late's timestamp, 2000000000, is greater than Early's 1000000000. Date sort puts Late
        // first, so it sorts newest first.
        Uri uri = insertList("Home", asList(task("Early", "1000000000", null),
                task("Late", "2000000000", null)), asList(task("Done")));
        TasksActivity a = openList(uri);
        click(sheet(a, R.id.imgMore), R.id.tv_Date);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("sortTask", 0));
        assertEquals("Late", text(item(a, R.id.rvTask, 0), R.id.txtTaskName));
        click(sheet(a, R.id.imgMore), R.id.tv_MyOrder);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("sortTask", 1));
        assertEquals("Early", text(item(a, R.id.rvTask, 0), R.id.txtTaskName));

        click(sheet(a, R.id.imgMore), R.id.tv_delete_all_completed_task);
        confirm();
        assertTrue(names(uri, DONE).isEmpty());

        // Rename closes the sheet and focuses the title field on the screen. The new title is
        // saved on back.
        click(sheet(a, R.id.imgMore), R.id.tv_rename);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        EditText title = a.findViewById(R.id.edtNewListName);
        assertTrue(title.hasFocus());
        title.setText("House");
        click(a, R.id.imgBack);
        assertEquals("House", row(uri).getTitle());
    }

    @Test
    public void deleteListCopiesItIntoTheTrash() {
        Uri uri = insertList("Bin me", asList(task("A")), asList());
        TasksActivity a = openList(uri);
        click(sheet(a, R.id.imgMore), R.id.tv_delete_list);
        confirm();
        assertNull(row(uri));
        assertTrue(a.isFinishing());
        // The query joins title, type and priority into one string: "Bin me" with 1 and 2 gives
        // "Bin me12".
        Cursor c = new NoteTrashSQLiteDBHelper(ctx).getReadableDatabase().rawQuery(
                "SELECT title || type || priority, body FROM trash", null);
        assertTrue(c.moveToFirst());
        assertEquals("Bin me12", c.getString(0));
        assertTrue(c.getString(1).contains(OPEN));
        c.close();
    }

    @Test
    public void colourAndPriorityAreSavedWithTheList() {
        Uri uri = insertList("Home", asList(task("A")), asList());
        TasksActivity a = openList(uri);
        ((GridView) v(sheet(a, R.id.color), R.id.color_palette)).performItemClick(null, 5, 5);
        click(a, R.id.priority);
        idle();
        // Item 1 of the priority dialog is saved as priority 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(a, R.id.imgBack);
        assertEquals(Note.ColorStr[5], row(uri).getColor());
        assertEquals(1, row(uri).getPriority());
    }

    /** PdfDocument's native part, which Robolectric lacks; keeps each page's canvas. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        static final List<Canvas> PAGES = new ArrayList<>();
        @RealObject PdfDocument real;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The @Direct reflector runs the real Java startPage rather than this shadow method,
            // which avoids recursion. The page's canvas is recorded afterwards.
            PdfDocument.Page page = reflector(PdfReflector.class, real).startPage(info);
            PAGES.add(page.getCanvas());
            return page;
        }

        @Implementation
        protected long nativeCreateDocument() { return 1; }

        @Implementation
        protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) { return 1; }

        @Implementation
        protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException { out.write('%'); }
    }

    @ForType(PdfDocument.class)
    interface PdfReflector {
        @Direct PdfDocument.Page startPage(PdfDocument.PageInfo info);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void sendAsPdfSharesFileAndDeletesItAfterwards() {
        Uri uri = insertList("Shopping", asList(task("Milk", "1000000000", null)),
                asList(task("Bread", "0", asList(sub("rye", false)))));
        TasksActivity a = openList(uri);
        // As on a device, Download lies in the external storage.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // External storage is pointed at Download's parent, so the app's folder under it matches
        // the File built below.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        click(a, R.id.send);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        // The started intent wraps the actual send intent in EXTRA_INTENT.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garvebex.apps.notepad.fileprovider", stream.getAuthority());
        // Util.fileName is read after the send, so it holds the name used for this list: the
        // title, an underscore, then more text.
        assertTrue(Util.fileName.matches("Shopping_.*\\.pdf") && stream.getPath().endsWith(Util.fileName));
        File file = new File(downloads, "UltimateNotepad/" + Util.fileName);
        assertTrue(file.exists());
        List<String> text = new ArrayList<>();
        for (Canvas page : ShadowPdfDocument.PAGES) {
            ShadowLegacyCanvas drawn = Shadow.extract(page);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) text.add(drawn.getDrawnTextEvent(i).text);
        }
        // Expected drawn lines, in order: the title; open tasks with "[ ] "; their date indented
        // six spaces; the completed header; completed tasks with "[x] "; their sub-tasks indented
        // further. rye is drawn ticked even though its stored status is false.
        assertEquals(asList("Shopping", "[ ] Milk", "      " + CommonUtils.getDate(1000000000),
                ctx.getString(R.string.completed_task), "[x] Bread", "      [x] rye"), text);

        // Delivering an OK result for request 200 deletes the shared file.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(file.exists());
    }

    private Intent detailIntent;

    private TaskDetail_Activity openDetail(TasksActivity a, int rvId) {
        // A click on row 0's llMain starts the detail screen for a result. Its intent is kept for
        // the result delivered later.
        click(item(a, rvId, 0), R.id.llMain);
        detailIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TaskDetail_Activity.class, detailIntent).setup().get();
    }

    @Test
    public void taskDetailEditsNameDetailDateAndSubTasks() {
        Uri uri = insertList("Home", asList(task("Paint", "0", asList(sub("buy", false)))), asList());
        TaskDetail_Activity d = openDetail(openList(uri), R.id.rvTask);
        // The detail screen shows the list's name from the task list it came from.
        assertEquals("Home", text(d, R.id.txtListName));
        type(d, R.id.txtTaskName, "Paint fence");
        type(d, R.id.edtTaskDetail, "green");
        click(d, R.id.txtAdd_D_T);
        pickDate(2031, 5, 2);
        ViewGroup subs = d.findViewById(R.id.llSubTaskListMain);
        // Two taps add two empty sub-task rows after the existing "buy" at index 0. The third row
        // is then removed with its cross, so "gone" must not be saved.
        click(d, R.id.txtAddSubtask);
        click(d, R.id.txtAddSubtask);
        type(subs.getChildAt(1), R.id.txtSubTaskName, "brush");
        type(subs.getChildAt(2), R.id.txtSubTaskName, "gone");
        click(subs.getChildAt(2), R.id.imgSubtaskCross);
        click(d, R.id.txtSave);

        assertTrue(d.isFinishing());
        HashMap<String, Object> t = tasks(uri, OPEN).get(0);
        assertEquals("Paint fence", t.get("task"));
        assertEquals("green", t.get("detail"));
        assertEquals("Mon 02 Jun, 2031", CommonUtils.getDate(Long.parseLong((String) t.get("timestamp"))));
        // The pattern requires "buy" before "brush".
        assertTrue(t.get("sub_tasks").toString().matches(".*\"buy\".*\"brush\".*") && !t.toString().contains("gone"));
    }

    @Test
    public void removedSubTaskRowTakesItsEntryAlong() {
        Uri uri = insertList("Home", asList(task("A", "0", asList(sub("one", false),
                sub("two", true), sub("three", false)))), asList());
        TaskDetail_Activity d = openDetail(openList(uri), R.id.rvTask);
        ViewGroup subs = d.findViewById(R.id.llSubTaskListMain);
        // After row 0 is removed, the rows shift up, so index 1 is now "three". Ticking it must
        // tick "three", and "one" must leave the stored list with its row.
        click(subs.getChildAt(0), R.id.imgSubtaskCross);
        click(subs.getChildAt(1), R.id.imgTask);
        click(d, R.id.txtSave);
        assertEquals(GSON.toJson(asList(sub("two", true), sub("three", true))),
                tasks(uri, OPEN).get(0).get("sub_tasks"));

        d = openDetail(openList(uri), R.id.rvTask);
        subs = d.findViewById(R.id.llSubTaskListMain);
        // Removing index 0 twice clears both remaining rows. An empty sub-task list is saved as
        // "", not "[]".
        click(subs.getChildAt(0), R.id.imgSubtaskCross);
        click(subs.getChildAt(0), R.id.imgSubtaskCross);
        click(d, R.id.txtSave);
        assertEquals("", tasks(uri, OPEN).get(0).get("sub_tasks"));
    }

    @Test
    public void savingATaskKeepsTheListsPriorityAndColour() {
        Uri uri = insertList("Home", asList(task("A")), asList());
        TaskDetail_Activity d = openDetail(openList(uri), R.id.rvTask);
        // A save from the detail screen must keep the list's seeded priority 2 and colour.
        click(d, R.id.txtSave);
        assertEquals(2, row(uri).getPriority());
        assertEquals("#FFE0B2", row(uri).getColor());
    }

    @Test
    public void markCompleteUncompleteInDetailAndUndoOnList() {
        Uri uri = insertList("Home", asList(task("A")), asList(task("C")));
        TasksActivity a = openList(uri);
        TaskDetail_Activity d = openDetail(a, R.id.rvTask);
        assertEquals(ctx.getString(R.string.mark_completed), text(d, R.id.txtMark));
        click(d, R.id.txtMark);
        // Marking complete in the detail screen writes the row at once, before any result reaches
        // the list.
        assertEquals(asList("C", "A"), names(uri, DONE));

        // The list is stopped while the detail result arrives, so it is paused and stopped before
        // the result and restarted after, as it would be when coming back.
        ctl.pause().stop();
        shadowOf(a).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        ctl.restart().resume();
        idle();
        // The result makes the list offer an Undo snackbar. Its click moves A back and leaves C
        // completed.
        assertEquals("Undo", text(a, com.google.android.material.R.id.snackbar_action));
        click(a, com.google.android.material.R.id.snackbar_action);
        assertEquals(asList("A"), names(uri, OPEN));
        assertEquals(asList("C"), names(uri, DONE));

        click(a, R.id.txtCompleteTask);
        d = openDetail(a, R.id.rvTaskComplete);
        assertEquals(ctx.getString(R.string.mark_uncompleted), text(d, R.id.txtMark));
        click(d, R.id.txtMark);
        // Uncompleting C from the detail screen appends it after A in the open array.
        assertEquals(asList("A", "C"), names(uri, OPEN));
        assertEquals(ctx.getString(R.string.mark_completed), shadowOf(d).getResultIntent().getStringExtra("undo"));
    }
}
