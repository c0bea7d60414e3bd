/*
 * Drives the notepad's upgrade screen and banner code under Robolectric, with no billing store, ad
 * network or analytics service behind it. Each test builds real activities and taps their views.
 * It then checks what they leave behind: the next started intent, toasts, flags in the default
 * SharedPreferences, view state, and messages in the shadow log. Helpers open the upgrade screen,
 * run the main looper so posted callbacks arrive, read log messages by tag, and insert a task list
 * note through the content provider. Every log check relies on setUp clearing the log first.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvebex.apps.notepad.Task.TaskDetail_Activity;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.purchase.ProceedWithPlanConnectivityListener;
import com.garvebex.apps.notepad.purchase.UpgradeApp;
import com.garvebex.apps.notepad.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Robolectric's application, used to build intents, reach system services and insert notes
     * through the content resolver.
     */
    private Context context;
    /**
     * Read to see whether taps set notepad_upgraded, notepad_subscribed or user_email, and written
     * to start a test already upgraded.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Drops messages from earlier tests, since several tests assert on an exact or an empty
        // list of log messages.
        ShadowLog.clear();
    }

    /**
     * Advances the paused main looper by 1 s of fake time in twenty 50 ms steps and runs every
     * task posted in that span, such as AdView's load failures, which are posted to run only after
     * loadAd returns.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private UpgradeApp openUpgrade() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners are in place before a test taps them.
        return Robolectric.buildActivity(UpgradeApp.class,
                new Intent(context, UpgradeApp.class)).setup().get();
    }

    /**
     * Messages logged under exactly this tag, in logging order; the tag must match character for
     * character, trailing spaces included.
     */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Inserts a note of type 1 whose body holds one open task and an empty complete list, and
     * returns its URI so the task screens can open it.
     */
    private Uri insertTaskList() {
        ContentValues values = new ContentValues();
        values.put("title", "Groceries");
        values.put("type", 1);
        values.put("body", "{\"list_tasks\":\"[{\\\"task\\\":\\\"Milk\\\",\\\"detail\\\":\\\"\\\","
                + "\\\"timestamp\\\":\\\"0\\\",\\\"status\\\":false,\\\"sub_tasks\\\":\\\"\\\"}]\","
                + "\"complete_tasks\":\"[]\"}");
        return context.getContentResolver().insert(Note.CONTENT_URI, values);
    }

    @Test
    public void syncSwitchWithoutSubscriptionOpensUpgradeScreen() {
        PreferenceActivity settings = Robolectric.buildActivity(Preferences.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // Stays -1 unless the loop finds the noteSync item; the last match wins, as the loop does
        // not stop early.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && "noteSync".equals(((Preference) item).getKey())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // Delivers a tap on that row the way the list would, with no row view.
        screen.onItemClick(settings.getListView(), null, position, 0);

        // No subscription flag is set beforehand, so the tap is expected to send the user to
        // UpgradeApp.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpgradeApp.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void planTapsSwapSelectedBorderAndTextColours() {
        UpgradeApp app = openUpgrade();
        LinearLayout annual = app.findViewById(R.id.ll_Annually);
        LinearLayout monthly = app.findViewById(R.id.ll_monthly);
        TextView annualText = app.findViewById(R.id.txt_annual);
        TextView monthText = app.findViewById(R.id.txt_month);
        int black = app.getResources().getColor(R.color.black);
        int white = app.getResources().getColor(R.color.white);

        // Each tap must give the tapped plan the selected border and black text, and the other
        // plan the plain border and white text; getCreatedFromResId tells which drawable resource
        // a background was made from.
        annual.performClick();
        assertEquals(R.drawable.upgrade_selected_border, shadowOf(annual.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.upgrade_border, shadowOf(monthly.getBackground()).getCreatedFromResId());
        assertEquals(black, annualText.getCurrentTextColor());
        assertEquals(white, monthText.getCurrentTextColor());

        monthly.performClick();
        assertEquals(R.drawable.upgrade_border, shadowOf(annual.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.upgrade_selected_border, shadowOf(monthly.getBackground()).getCreatedFromResId());
        assertEquals(white, annualText.getCurrentTextColor());
        assertEquals(black, monthText.getCurrentTextColor());
    }

    @Test
    public void termsAndPrivacyOpenTheBrowser() {
        UpgradeApp app = openUpgrade();
        ShadowActivity shadow = shadowOf(app);

        app.findViewById(R.id.txt_T_C).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call below sees only
        // the privacy intent.
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(CommonUtils.T_C), terms.getData());

        app.findViewById(R.id.txt_privacyPolicy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(CommonUtils.Privacy), privacy.getData());
    }

    @Test
    public void upgradeAndRestoreStayUnpaidWithoutAStore() {
        UpgradeApp app = openUpgrade();
        settle();
        // No price arrives without a store, so both price fields stay empty even after the looper
        // has run.
        assertEquals("", ((TextView) app.findViewById(R.id.txt_monthValue)).getText().toString());
        assertEquals("", ((TextView) app.findViewById(R.id.txt_annualValue)).getText().toString());

        app.findViewById(R.id.ll_upgrade_now).performClick();
        app.findViewById(R.id.ll_Restore).performClick();
        app.findViewById(R.id.button_subscribe_year).performClick();
        settle();

        // None of the three taps may mark the app upgraded or subscribed, start another screen or
        // show a toast.
        assertFalse(prefs.getBoolean("notepad_upgraded", false));
        assertFalse(prefs.getBoolean("notepad_subscribed", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void upgradeTapOfflineShowsTheNetworkToast() {
        UpgradeApp app = openUpgrade();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the upgrade tap must stop at the toast and leave the upgraded
        // flag unset.
        shadowOf(cm).setActiveNetworkInfo(null);

        app.findViewById(R.id.ll_upgrade_now).performClick();

        assertEquals("Please connect to network, to get the price plan!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("notepad_upgraded", false));
    }

    @Test
    public void restoredSubscriptionAsksForAnAccountThenStoresIt() throws Exception {
        UpgradeApp app = openUpgrade();
        // Runs Util.Conncetivity with a ProceedWithPlanConnectivityListener for this activity
        // directly, with no tap on the screen.
        new Util.Conncetivity(new ProceedWithPlanConnectivityListener(app, "")).execute();
        // The connectivity check answers from a worker thread through the main looper.
        for (int i = 0; i < 100 && !prefs.getBoolean("notepad_subscribed", false); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(prefs.getBoolean("notepad_subscribed", false));
        // The subscribed path must start an activity for result; the test answers its intent below
        // as a picked account would.
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertNotNull(picker);
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com");
        // Feeds RESULT_OK with KEY_ACCOUNT_NAME back to the activity; once the looper runs, that
        // name must be stored as user_email.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        settle();

        assertEquals("me@example.com", prefs.getString("user_email", ""));
    }

    @Test
    public void backClosesTheUpgradeScreen() {
        UpgradeApp app = openUpgrade();
        app.findViewById(R.id.back_button).performClick();
        assertTrue(app.isFinishing());
    }

    @Test
    public void bannerFailsThroughEveryFloorAndHidesOnEditorTaskListAndDetail() throws Exception {
        Uri list = insertTaskList();
        // Three banner screens: a new note in the editor, the inserted task list opened with
        // fromEdit, and the task detail opened with isFromTask and taskName 0.
        Intent[] screens = {
                new Intent(Intent.ACTION_INSERT, Note.CONTENT_URI, context, NoteEdit.class),
                new Intent(context, TasksActivity.class).setData(list).putExtra("fromEdit", true),
                new Intent(context, TaskDetail_Activity.class).setData(list)
                        .putExtra("isFromTask", true).putExtra("taskName", 0)};

        for (Intent intent : screens) {
            // Cleared for each screen, so each round checks only that screen's banner log.
            ShadowLog.clear();
            // Turns the intent's component name back into an Activity class, so one loop can build
            // all three screens.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            List<String> floors = logs("loadBanner  ");
            // Every load fails, so each floor must be logged in order, each with a leading space,
            // before the ad view is hidden; the failure message names the screen and the floors
            // seen.
            assertEquals(screen + " " + floors, List.of(" high", " medium", " all"), floors);
            assertEquals(View.GONE, screen.findViewById(R.id.google_ad).getVisibility());
        }
    }

    @Test
    public void bannerAreaIsHiddenAtOnceWhenUpgraded() {
        // commit() writes at once, so the flag is already set when the editor is created.
        prefs.edit().putBoolean("notepad_upgraded", true).commit();
        ActivityController<NoteEdit> controller = Robolectric.buildActivity(NoteEdit.class,
                new Intent(Intent.ACTION_INSERT, Note.CONTENT_URI, context, NoteEdit.class)).create();

        // Checked right after create(), before start and resume, so the banner area must be hidden
        // from the start.
        assertEquals(View.GONE, controller.get().findViewById(R.id.google_ad).getVisibility());
        controller.start().resume().visible();
        settle();
        // Once upgraded, no floor may be tried at all, even after the full lifecycle and a settle.
        assertTrue(logs("loadBanner  ").isEmpty());
    }

    @Test
    public void editorAndTaskListEventsReachTheLog() {
        ContentValues values = new ContentValues();
        values.put("title", "Shopping");
        values.put("body", "eggs");
        Uri note = context.getContentResolver().insert(Note.CONTENT_URI, values);
        Robolectric.buildActivity(NoteEdit.class,
                new Intent(Intent.ACTION_EDIT, note, context, NoteEdit.class)).setup();
        // Matches a substring of all messages joined, so the event name or hit type may sit
        // anywhere in them.
        assertTrue(logs("FirebaseAnalytics").toString().contains("Open_detailed_note"));
        assertTrue(logs("Tracker").toString().contains("screenview"));
        ShadowLog.clear();

        Robolectric.buildActivity(TasksActivity.class,
                new Intent(context, TasksActivity.class).setData(insertTaskList()).putExtra("fromEdit", true)).setup();
        assertTrue(logs("Tracker").toString().contains("screenview"));
    }
}
