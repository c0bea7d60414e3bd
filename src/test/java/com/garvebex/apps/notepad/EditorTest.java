/*
 * Robolectric tests that drive NoteEdit and TitleEdit through real intents against the app's own
 * provider, then check the stored row by reading it back with Note.fromCursor. Helpers insert a
 * note, open the editor, and leave it through back plus the full pause-stop-destroy chain, so
 * save-on-back and save-on-pause both run before the assertions. Two shadows replace WebView and
 * PrintManager printing behaviour and record what the editor hands them. Dialogs are found through
 * Robolectric's latest-dialog shadows after idling the main looper.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers the two printing shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EditorTest.PrintableWebView.class, EditorTest.RecordingPrintManager.class})
public class EditorTest {

    /** A WebView that remembers itself and hands out a print adapter (the platform's has none here). */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * Static so the test can reach the instance the editor created; setUp clears it.
         */
        static PrintableWebView last;
        @RealObject WebView real;

        void finishLoading() {
            // Fires the page-finished callback that the editor's WebViewClient waits on; the print
            // test calls this to get past loading.
            getWebViewClient().onPageFinished(real, "about:blank");
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
            super.loadDataWithBaseURL(base, data, mime, enc, history);
            last = this;
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            // Both callbacks do nothing; the tests only check that an adapter was passed on.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback cb, android.os.Bundle b) {
                }

                @Override
                public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback cb) {
                }
            };
        }
    }

    /** The print service is absent here: record the job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, because Robolectric creates the shadow for whatever PrintManager instance the
         * editor obtains.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected android.print.PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attrs) {
            jobName = name;
            adapter = a;
            // Returns no job; the test checks only the name and the adapter.
            return null;
        }
    }

    private NotepadApp app;

    @Before
    public void setUp() {
        // NoteEdit keeps these notes in static fields, which outlive one activity, so each test
        // must start without the previous test's notes.
        NoteEdit.mOriginalNote = null;
        NoteEdit.mModifiedNote = null;
        PrintableWebView.last = null;
        RecordingPrintManager.jobName = null;
        // The application is NotepadApp, which also provides the TTS engine used by the listen
        // test.
        app = (NotepadApp) RuntimeEnvironment.getApplication();
    }

    // Goes through the provider, so missing columns get its defaults and the returned uri names
    // the new row.
    private Uri insert(String title, String body) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("body", body);
        return app.getContentResolver().insert(Note.CONTENT_URI, v);
    }

    private Note read(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        // Null when the row is gone, which the delete and empty-note tests rely on.
        Note n = Note.fromCursor(c);
        if (c != null) c.close();
        return n;
    }

    private void pref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** NoteEdit as the list starts it: ACTION_EDIT on a note, or ACTION_INSERT on the directory. */
    private ActivityController<NoteEdit> open(String action, Uri uri) {
        // setup() runs create, start, postCreate, resume and visible, so the editor has loaded the
        // note before the test acts.
        return Robolectric.buildActivity(NoteEdit.class, new Intent(action, uri)).setup();
    }

    private static void leave(ActivityController<?> c) {
        // Back comes first, so the editor's own back handling decides about saving. The lifecycle
        // is then finished explicitly, since Robolectric does not destroy a finishing activity by
        // itself.
        c.get().onBackPressed();
        c.pause().stop().destroy();
    }

    private static EditText body(NoteEdit a) {
        return a.findViewById(R.id.body);
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work the click posted, such as showing a dialog, before the test looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNoteIsSavedOnLeavingWithATitleFromItsBody() {
        ActivityController<NoteEdit> c = open(Intent.ACTION_INSERT, Note.CONTENT_URI);
        // The editor's result intent carries the new note's uri in its action; the uri is read
        // before leaving.
        Uri uri = Uri.parse(shadowOf(c.get()).getResultIntent().getAction());
        body(c.get()).setText("Shopping list. Milk and bread\nEggs");
        leave(c);
        Note n = read(uri);
        // The expected title is the body's text before its first ".".
        assertEquals("Shopping list", n.getTitle());
        assertEquals("Shopping list. Milk and bread\nEggs", n.getBody());
    }

    @Test
    public void emptyNewNoteIsDeletedOnBack() {
        ActivityController<NoteEdit> c = open(Intent.ACTION_INSERT, Note.CONTENT_URI);
        Uri uri = Uri.parse(shadowOf(c.get()).getResultIntent().getAction());
        leave(c);
        // The row inserted on opening is gone after back, and the caller is told RESULT_CANCELED.
        assertEquals(null, read(uri));
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void editTitleAndBodyThenRevertTheBody() {
        Uri uri = insert("Old title", "Old body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        NoteEdit a = c.get();
        // Tapping the title shows NoteEdit's own title field rather than opening TitleEdit.
        click(a, R.id.title);
        EditText title = a.findViewById(R.id.edittitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        title.setText("New title");
        body(a).setText("New body");
        shadowOf(a).clickMenuItem(android.view.Menu.FIRST); // revert
        assertEquals("Old body", body(a).getText().toString());
        body(a).setText("Saved body");
        // Saving on pause wrote "Saved body", yet revert must still give the body the editor
        // opened with, not the last saved one.
        c.pause().stop().restart().resume(); // saved on pause; revert still gives the opening body
        shadowOf(a).clickMenuItem(android.view.Menu.FIRST);
        assertEquals("Old body", body(a).getText().toString());
        body(a).setText("Newer body");
        leave(c);
        Note n = read(uri);
        assertEquals("New title", n.getTitle());
        assertEquals("Newer body", n.getBody());
    }

    @Test
    public void withoutAutoSaveCancelRestoresAndConfirmSaves() {
        pref("autoSave", false);
        Uri uri = insert("Plan", "Body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        // With autoSave off, the editor shows explicit confirm and cancel buttons.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.confirm).getVisibility());
        body(c.get()).setText("Changed");
        click(c.get(), R.id.cancel);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Cancel puts back the stored body, and finishing does not save the change.
        assertEquals("Body", read(uri).getBody());

        c = open(Intent.ACTION_EDIT, uri);
        body(c.get()).setText("Confirmed");
        click(c.get(), R.id.confirm);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals("Confirmed", read(uri).getBody());
    }

    @Test
    public void withoutAutoSaveBackAsksToSaveAndAnEmptyNoteAsksBeforeSaving() {
        pref("autoSave", false);
        Uri uri = insert("Plan", "Body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        body(c.get()).setText("Kept");
        c.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back with unsaved edits opens a dialog titled "Save changes" instead of finishing.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save changes", shadowOf(d).getTitle().toString());
        // The positive button of the save prompt stores the edit and finishes.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertEquals("Kept", read(uri).getBody());

        c = open(Intent.ACTION_INSERT, Note.CONTENT_URI);
        // A new note with no text triggers a separate prompt before confirm saves it.
        click(c.get(), R.id.confirm);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save empty note", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void colourPickerColoursTheNote() {
        Uri uri = insert("Colours", "Body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        click(c.get(), R.id.color);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPicker);
        assertTrue(picker.isShowing());
        GridView grid = picker.findViewById(R.id.color_palette);
        // One swatch per ColorStr entry. Clicking index 2 must close the picker, paint the body
        // with that colour and store the same string.
        assertEquals(Note.ColorStr.length, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertFalse(picker.isShowing());
        assertEquals(Color.parseColor(Note.ColorStr[2]),
                ((ColorDrawable) body(c.get()).getBackground()).getColor());
        leave(c);
        assertEquals(Note.ColorStr[2], read(uri).getColor());
    }

    @Test
    public void priorityPickerSetsThePriority() {
        Uri uri = insert("Urgent", "Body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        click(c.get(), R.id.priority);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Note.PriorityStr.length, d.getListView().getAdapter().getCount());
        // Item 2 of the four PriorityStr entries; the stored priority equals the item index.
        shadowOf(d).clickOnItem(2);
        assertFalse(d.isShowing());
        leave(c);
        assertEquals(2, read(uri).getPriority());
    }

    private int trashCount(String title) {
        // Reads the trash table directly and counts the rows whose title matches.
        Cursor t = new NoteTrashSQLiteDBHelper(app).getReadableDatabase()
                .query("trash", null, "title = ?", new String[] {title}, null, null, null);
        int n = t.getCount();
        t.close();
        return n;
    }

    @Test
    public void deleteMovesTheNoteIntoTheTrashWithAndWithoutConfirmation() {
        Uri uri = insert("Asked", "Body");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, uri);
        click(c.get(), R.id.delete);
        // With confirmation on, the click only asks; the row stays until the positive button is
        // pressed.
        assertNotNull(read(uri));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        assertEquals(null, read(uri));
        assertEquals(1, trashCount("Asked"));
        c.pause().stop().destroy();

        // With confirmation off, the same click deletes at once and still keeps a trash copy.
        pref("deleteConfirmation", false);
        uri = insert("Unasked", "Body");
        c = open(Intent.ACTION_EDIT, uri);
        click(c.get(), R.id.delete);
        assertTrue(c.get().isFinishing());
        assertEquals(null, read(uri));
        assertEquals(1, trashCount("Unasked"));
    }

    @Test
    public void shareSendsTitleAndBodyThroughAChooserOrSaysNothingCanSend() {
        Uri uri = insert("Groceries", "Milk");
        NoteEdit a = open(Intent.ACTION_EDIT, uri).get();
        click(a, R.id.send);
        // No app can take a plain-text send yet, so the editor shows an alert instead of starting
        // anything.
        assertEquals(app.getString(R.string.nook_email_alert_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        // Registers one handler for a text/plain ACTION_SEND; after that the editor wraps the send
        // intent in a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        click(a, R.id.send);
        // The started activity is the chooser; the inner send intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject carries the title and the text carries the body.
        assertEquals("Groceries", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Milk", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void printHandsTheNoteDocumentToThePrintManager() {
        Uri uri = insert("Letter", "Dear <you>\nline two");
        NoteEdit a = open(Intent.ACTION_EDIT, uri).get();
        click(a, R.id.print);
        String html = PrintableWebView.last.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Letter</h1>"));
        // The body is HTML-escaped and its newline becomes <br>, with the title as an h1 heading.
        assertTrue(html, html.contains("Dear &lt;you&gt;<br>line two"));
        // No print job before the page has loaded: the editor prints from the page-finished
        // callback.
        assertEquals(null, RecordingPrintManager.jobName);
        PrintableWebView.last.finishLoading();
        assertEquals(app.getString(R.string.app_name) + " Note", RecordingPrintManager.jobName);
        assertNotNull(RecordingPrintManager.adapter);
    }

    @Test
    public void listenReadsTheNoteAloudIn2000CharacterChunks() {
        // Reports the shared engine ready before opening, since the test then expects the listen
        // button shown.
        shadowOf(app.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StringBuilder text = new StringBuilder();
        // 500 repeats of "word " make a 2500-character body.
        for (int i = 0; i < 500; i++) text.append("word ");
        Uri uri = insert("Long", text.toString());
        NoteEdit a = open(Intent.ACTION_EDIT, uri).get();
        TextView listen = a.findViewById(R.id.listen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        click(a, R.id.listen);
        ShadowTextToSpeech tts = shadowOf(app.getTts());
        // Expected split: 1999 characters, then 500, so the two parts hold one character less than
        // the body.
        assertEquals(2, tts.getSpokenTextList().size());
        assertEquals(1999, tts.getSpokenTextList().get(0).length());
        assertEquals(500, tts.getSpokenTextList().get(1).length());
    }

    @Test
    public void dictationIsInsertedAtTheSavedCursor() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.voice";
        recognizer.activityInfo.name = "org.example.voice.Recognize";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        Uri uri = insert("Voice", "abcdef");
        NoteEdit a = open(Intent.ACTION_EDIT, uri).get();
        // The cursor is at 3 when the mic is tapped. It is then moved to 0, so the insert must use
        // the position saved at the tap.
        body(a).setSelection(3);
        click(a, R.id.mic);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        body(a).setSelection(0);
        // RESULT_OK with two candidate phrases, which the editor lists for picking.
        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("xy", "ex why"))));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.voice_selection_list);
        assertEquals(2, list.getAdapter().getCount());
        // Picking "xy" at saved position 3 of "abcdef" gives "abc" + "xy " + "def", and the cursor
        // lands after the inserted words at 3 + 2 = 5.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(d.isShowing());
        assertEquals("abcxy def", body(a).getText().toString());
        assertEquals(5, body(a).getSelectionStart());
    }

    @Test
    public void cursorPositionIsRestoredPerNote() {
        // Two notes, so a per-note position can be told apart from one shared value.
        Uri first = insert("First", "0123456789");
        Uri second = insert("Second", "abcdefghij");
        ActivityController<NoteEdit> c = open(Intent.ACTION_EDIT, first);
        body(c.get()).setSelection(4);
        leave(c);
        c = open(Intent.ACTION_EDIT, second);
        body(c.get()).setSelection(7);
        leave(c);
        c = open(Intent.ACTION_EDIT, first);
        assertEquals(4, body(c.get()).getSelectionStart());
        leave(c);
        // Each note keeps its own saved position, 4 for the first and 7 for the second, even after
        // another note has been opened in between.
        assertEquals(7, body(open(Intent.ACTION_EDIT, second).get()).getSelectionStart());
    }

    private ActivityController<TitleEdit> openTitle(Uri uri) {
        return Robolectric.buildActivity(TitleEdit.class, new Intent(TitleEdit.EDIT_TITLE_ACTION, uri)).setup();
    }

    @Test
    public void titleEditorSavesTitleColourAndPriorityOnConfirm() {
        Uri uri = insert("Old", "Body");
        ActivityController<TitleEdit> c = openTitle(uri);
        TitleEdit a = c.get();
        Spinner colour = a.findViewById(R.id.notecolor);
        Spinner priority = a.findViewById(R.id.notepriority);
        // The colour spinner starts at 0 for a note inserted without its own colour.
        assertEquals(0, colour.getSelectedItemPosition());
        ((EditText) a.findViewById(R.id.title)).setText("New");
        colour.setSelection(3);
        // Index 2 of the priority spinner is stored as priority 2.
        priority.setSelection(2);
        click(a, R.id.confirm);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        Note n = read(uri);
        assertEquals("New", n.getTitle());
        // The stored colour is the backgroundColorValues string at the chosen spinner index.
        assertEquals(app.getResources().getStringArray(R.array.backgroundColorValues)[3], n.getColor());
        assertEquals(2, n.getPriority());
    }

    @Test
    public void titleEditorCancelAndRevertRestoreTheTitle() {
        Uri uri = insert("Old", "Body");
        ActivityController<TitleEdit> c = openTitle(uri);
        EditText title = c.get().findViewById(R.id.title);
        title.setText("Changed");
        shadowOf(c.get()).clickMenuItem(android.view.Menu.FIRST); // revert
        assertEquals("Old", title.getText().toString());

        title.setText("Changed");
        // Pausing writes the edit to the provider; cancel afterwards must restore the title the
        // editor opened with.
        c.pause().resume(); // the edit is written on pause
        assertEquals("Changed", read(uri).getTitle());
        click(c.get(), R.id.cancel);
        c.pause().stop().destroy();
        assertEquals("Old", read(uri).getTitle());
    }

    @Test
    public void titleEditorOpensForAMissingNote() {
        Uri uri = insert("Gone", "Body");
        app.getContentResolver().delete(uri, null, null);
        // Passes if neither a deleted row nor a uri with an unknown authority makes the editor
        // throw during its lifecycle.
        openTitle(uri).pause().stop().destroy();
        openTitle(Uri.parse("content://nowhere/notes/1")).pause().stop().destroy();
    }
}
