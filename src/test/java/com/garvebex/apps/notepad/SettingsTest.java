/*
 * Drives the settings screen through its rows and dialogs as a user would, then checks that the
 * stored values change what the note editor, the note list and cloud sync do. The helpers find a
 * preference's row in the list adapter, click it, pick a list entry in the resulting dialog, or
 * read the row's summary. Each click is followed by idling the main looper, so that posted dialog
 * and listener work has run before any assertion. The sync tests wait on a connectivity check that
 * answers from another thread, so they poll with waitFor. The cloud helper reads Firestore
 * documents kept in a collection named by the account email.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvebex.apps.notepad.provider.Note;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Mounted storage is the baseline for every test;
        // notesCategoryIsRemovedWithoutWritableStorage overrides it inside its own loop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the connectivity check's answer has come back. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about three seconds in all. The looper is idled
        // after each sleep, so a result posted from a background thread is delivered. The final
        // assertion fails the test if the result never came.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Preferences openSettings() {
        Preferences settings = Robolectric.buildActivity(Preferences.class,
                new Intent(context, Preferences.class)).setup().get();
        // Idling once more lets work posted during setup, such as summary updates, run before the
        // test reads any row.
        idle();
        return settings;
    }

    private static int row(Preferences settings, String key) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The comparison is by identity, so the adapter item must be the very Preference
            // instance. A preference removed from the screen has no row and ends in an
            // AssertionError.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Taps the row of a setting, as the user does. */
    private static void tap(Preferences settings, String key) {
        ListView list = settings.getListView();
        int i = row(settings, key);
        // A null view is passed; the click is resolved by position and item id.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Taps a list setting and picks the entry of this value in its dialog. */
    private static void choose(Preferences settings, String key, String value) {
        tap(settings, key);
        // findIndexOfValue returns -1 for a value that is not among the entry values. The
        // assertion message then names the value that failed.
        int index = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
        assertTrue(value, index >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** The summary that the setting's row shows. */
    private static String summary(Preferences settings, String key) {
        ListView list = settings.getListView();
        // A newly bound row view reflects the current summary, not a cached one.
        View view = list.getAdapter().getView(row(settings, key), null, list);
        return ((TextView) view.findViewById(android.R.id.summary)).getText().toString();
    }

    private Uri insertNote(String title, String body) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        return context.getContentResolver().insert(Note.CONTENT_URI, values);
    }

    private ActivityController<NoteEdit> openEditor(Uri uri) {
        ActivityController<NoteEdit> editor = Robolectric.buildActivity(NoteEdit.class,
                new Intent(Intent.ACTION_EDIT, uri).setClass(context, NoteEdit.class)).setup();
        idle();
        return editor;
    }

    /**
     * getResult is read at once, so the get task must already be complete; otherwise
     * Task.getResult throws. The document key is the note URI's last path segment.
     */
    private static DocumentSnapshot cloud(String email, Uri uri) {
        return FirebaseFirestore.getInstance().collection(email)
                .document(uri.getLastPathSegment()).get().getResult();
    }

    @Test
    public void everySettingShowsItsChoiceAsSummaryAndStoresIt() {
        Preferences settings = openSettings();
        // key, value to choose, summary resource, entry shown before, entry shown after
        Object[][] lists = {
                {"sortOrder", "1", R.string.pref_sortOrderSummary, "Date created", "Title"},
                {"textSize", "24", R.string.pref_textSizeSummary, "Medium", "Huge"},
                {"fontType", "SERIF", R.string.pref_fontTypeSummary, "Default", "Serif"},
                {"backColor", "#FFF9C4", R.string.pref_backColorSummary, "White", "Yellow"},
                {"toolbarColor", "GREEN", R.string.pref_toolbarColorSummary, "Default", "Green"},
                {"pitchRate", "1.5", R.string.pref_pitchRateSummary, "Normal", "High"},
                {"speechSpeed", "0.8", R.string.pref_speedSpeechSummary, "Normal", "Slow"},
        };
        // Each summary is the format resource filled with the entry's label. For example, textSize
        // shows "Medium" by default; choosing "24" shows "Huge" and stores the string "24".
        for (Object[] list : lists) {
            String key = (String) list[0];
            assertEquals(settings.getString((Integer) list[2], list[3]), summary(settings, key));
            choose(settings, key, (String) list[1]);
            assertEquals(settings.getString((Integer) list[2], list[4]), summary(settings, key));
            assertEquals(list[1], prefs.getString(key, null));
        }

        // getPossition has three fixed summaries rather than a format: the default shows the
        // last-location text, "1" shows on, and "2" shows off.
        assertEquals(settings.getString(R.string.pref_topEditLastLocation), summary(settings, "getPossition"));
        choose(settings, "getPossition", "1");
        assertEquals(settings.getString(R.string.pref_topEditOn), summary(settings, "getPossition"));
        choose(settings, "getPossition", "2");
        assertEquals(settings.getString(R.string.pref_topEditOff), summary(settings, "getPossition"));
        assertEquals("2", prefs.getString("getPossition", null));

        // The export folder: typed into its dialog, shown, and used by the export.
        assertEquals(settings.getString(R.string.pref_sdFolderSummary, "Notes"), summary(settings, "sdFolder"));
        // The tap opens the text dialog. The typed folder is kept only once the positive button is
        // clicked.
        tap(settings, "sdFolder");
        ((EditTextPreference) settings.findPreference("sdFolder")).getEditText().setText("Work");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.pref_sdFolderSummary, "Work"), summary(settings, "sdFolder"));
        // Util.getFolderName reads the same preference, which is how the export picks up the typed
        // folder.
        assertEquals("Work", Util.getFolderName(context));

        assertEquals(settings.getString(R.string.pref_autoSaveSummaryOn), summary(settings, "autoSave"));
        // One tap flips autoSave from its default on to off and swaps the summary text.
        tap(settings, "autoSave");
        assertEquals(settings.getString(R.string.pref_autoSaveSummaryOff), summary(settings, "autoSave"));
        assertFalse(prefs.getBoolean("autoSave", true));
    }

    @Test
    public void ascendingBoxIsDisabledAndCheckedForSortOrderZero() {
        Preferences settings = openSettings();
        CheckBoxPreference ascending = (CheckBoxPreference) settings.findPreference("sortAscending");
        // The box is unchecked first, so its checked state afterwards can only come from the
        // sortOrder change.
        tap(settings, "sortAscending");
        assertFalse(prefs.getBoolean("sortAscending", true));

        // Choosing "0" disables the box, forces it checked and writes true to the preferences.
        choose(settings, "sortOrder", "0");
        assertFalse(ascending.isEnabled());
        assertTrue(ascending.isChecked());
        assertTrue(prefs.getBoolean("sortAscending", false));

        // Any other order enables the box again.
        choose(settings, "sortOrder", "3");
        assertTrue(ascending.isEnabled());
        assertEquals("3", prefs.getString("sortOrder", null));
    }

    @Test
    public void notesCategoryIsRemovedWithoutWritableStorage() {
        assertNotNull(openSettings().findPreference("PrefNote"));
        // Both removed and read-only count as not writable. A new screen is built for each state.
        for (String state : new String[]{Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED_READ_ONLY}) {
            ShadowEnvironment.setExternalStorageState(state);
            Preferences settings = openSettings();
            assertNull(settings.findPreference("PrefNote"));
            assertNull(settings.findPreference("sdFolder"));
        }
    }

    @Test
    public void editorShowsTheLookChosenInSettings() {
        Preferences settings = openSettings();
        choose(settings, "textSize", "24");
        choose(settings, "fontType", "MONOSPACE");
        choose(settings, "backColor", "#BBDEFB");
        choose(settings, "toolbarColor", "BLUE");
        choose(settings, "getPossition", "2");
        tap(settings, "hyperlinkWeb");
        // The preference clicks have already stored every value, so the editor reads them when it
        // is created.
        settings.finish();

        // The body holds a web address and a phone-like number. After the hyperlinkWeb tap, no
        // URLSpan may point at the web address.
        String body = "See www.example.com or call 555-0100";
        NoteEdit editor = openEditor(insertNote("Look", body)).get();
        EditText text = editor.findViewById(R.id.body);
        // The value 24 is converted as sp with the editor's display metrics; the 0.01 tolerance
        // absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                editor.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
        assertEquals(Typeface.MONOSPACE, text.getTypeface());
        assertEquals(Color.parseColor("#BBDEFB"), ((ColorDrawable) text.getBackground()).getColor());
        // getCreatedFromResId tells which drawable resource the toolbar background was loaded
        // from.
        assertEquals(R.drawable.toolbar_border_blue,
                shadowOf(editor.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
        for (URLSpan span : text.getText().getSpans(0, body.length(), URLSpan.class)) {
            assertFalse(span.getURL(), span.getURL().contains("example"));
        }

        // With getPossition "2", tapping edit must put the cursor at the end of the body.
        editor.findViewById(R.id.edit_note_button).performClick();
        idle();
        assertEquals(body.length(), text.getSelectionStart());
    }

    @Test
    public void editorBehavesAsChosenInSettings() {
        Preferences settings = openSettings();
        choose(settings, "pitchRate", "2.0");
        choose(settings, "speechSpeed", "0.5");
        tap(settings, "autoSave");
        tap(settings, "lineBreak");
        tap(settings, "wordBreak");
        settings.finish();
        // The speech engine of the app reports itself ready, and a recognizer is installed.
        TextToSpeech tts = NotepadApp.getInstance().getTts();
        // Calling onInit with SUCCESS by hand plays the engine's ready callback, after which the
        // editor applies pitch and rate.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A recognizer activity is registered so the mic button finds something to start.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.voice";
        recognizer.activityInfo.name = "org.example.voice.Recognize";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        NoteEdit editor = openEditor(insertNote("Behaviour", "")).get();
        // mParams is the shadowed engine's private bundle, read reflectively. Pitch 2.0 and speed
        // 0.5 appear as 200 and 50, each value times 100.
        Bundle speech = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(200, speech.getInt("pitch"));
        assertEquals(50, speech.getInt("rate"));
        // autoSave has been tapped off from its default on, and the editor then shows explicit
        // confirm and cancel buttons.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.confirm).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cancel).getVisibility());

        // Dictation: each word on its own line, then a line break.
        editor.findViewById(R.id.mic).performClick();
        idle();
        ShadowActivity.IntentForResult voice = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // Delivers one recognition result to the editor as if the recognizer had returned it.
        shadowOf(editor).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("buy milk"))));
        idle();
        // The result opens a dialog listing the matches, and picking row 0 inserts it. With
        // lineBreak and wordBreak tapped, "buy milk" becomes "buy\nmilk\n".
        ListView matches = ShadowDialog.getLatestDialog().findViewById(R.id.voice_selection_list);
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        idle();
        assertEquals("buy\nmilk\n", ((EditText) editor.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void noteListFollowsSortAndRowSizeSettings() {
        // The mixed case is deliberate. A case-sensitive descending sort would give banana, apple,
        // Cherry, so the expected Cherry, banana, apple shows that case is ignored.
        insertNote("banana", "");
        insertNote("Cherry", "");
        insertNote("apple", "");
        Preferences settings = openSettings();
        choose(settings, "sortOrder", "1");
        // One tap turns sortAscending from its default true to false, which gives the descending
        // order.
        tap(settings, "sortAscending");
        // The listItemSize tap switches the rows to the large layout that the loop measures.
        tap(settings, "listItemSize");
        settings.finish();

        NoteList list = Robolectric.buildActivity(NoteList.class,
                new Intent(context, NoteList.class)).setup().get();
        idle();
        ListView rows = list.findViewById(android.R.id.list);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView title = rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.text1);
            titles.add(title.getText().toString());
            // row_large's title is 20sp (row_small's 16sp).
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                    list.getResources().getDisplayMetrics()), title.getTextSize(), 0.01f);
        }
        assertEquals(Arrays.asList("Cherry", "banana", "apple"), titles);
    }

    @Test
    public void syncSwitchOfflineShowsNoInternet() throws Exception {
        // The flag is committed before openSettings builds the screen.
        prefs.edit().putBoolean("notepad_subscribed", true).commit();
        Preferences settings = openSettings();
        // The network is removed after the screen opens but before the tap, so the check made on
        // tap sees the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tap(settings, "noteSync");
        // The toast arrives asynchronously. Afterwards the switch must stay off and no account
        // picker may have started.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.hint_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchPreference) settings.findPreference("noteSync")).isChecked());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void syncSwitchPicksAccountSyncsAndEditorMirrorsSaveAndDelete() throws Exception {
        prefs.edit().putBoolean("notepad_subscribed", true).commit();
        Uri milk = insertNote("Milk", "two litres");
        Uri bread = insertNote("Bread", "rye");
        Preferences settings = openSettings();
        tap(settings, "noteSync");
        ShadowActivity shadow = shadowOf(settings);
        // peek leaves the intent in place; the next line then consumes it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());

        // The account name comes back under KEY_ACCOUNT_NAME. The screen stores it as user_email,
        // marks the notes synced and uploads both existing notes.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        idle();
        assertEquals("ann@example.com", prefs.getString("user_email", ""));
        assertTrue(prefs.getBoolean("notepad_synced", false));
        assertEquals("rye", cloud("ann@example.com", bread).getString("body"));
        assertEquals("two litres", cloud("ann@example.com", milk).getString("body"));

        ActivityController<NoteEdit> editor = openEditor(milk);
        ((EditText) editor.get().findViewById(R.id.body)).setText("three litres");
        // Pausing the editor saves the changed body and mirrors it to the cloud document.
        editor.pause();
        assertEquals("three litres", cloud("ann@example.com", milk).getString("body"));

        editor.resume();
        // Delete asks for confirmation first. The positive button removes only this note's cloud
        // document and leaves the other note's.
        editor.get().findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cloud("ann@example.com", milk).exists());
        assertTrue(cloud("ann@example.com", bread).exists());
    }

    @Test
    public void syncedSwitchOffersToUpdateTheAccount() throws Exception {
        // Starting as already synced, with a stored email, makes the switch checked and the
        // summary name the account.
        prefs.edit().putBoolean("notepad_subscribed", true).putBoolean("notepad_synced", true)
                .putString("user_email", "bob@example.com").commit();
        Preferences settings = openSettings();
        SwitchPreference sync = (SwitchPreference) settings.findPreference("noteSync");
        assertTrue(sync.isChecked());
        assertTrue(summary(settings, "noteSync").contains("bob@example.com"));

        // Tapping a synced switch opens an "Update email" dialog and does not turn sync off. Its
        // positive button starts the account chooser again.
        tap(settings, "noteSync");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update email", shadowOf(dialog).getTitle().toString());
        assertTrue(sync.isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT",
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }
}
