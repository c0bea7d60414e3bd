/*
 * Gathers helpers shared across the app: analytics event names and a method that logs them, a
 * formatter for timestamps given in seconds, and a way to hide the soft keyboard.
 */
package com.garvebex.apps.notepad.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class CommonUtils {
    public static String Privacy = "http://www.notes-maker.example/privacy-policy";
    public static String T_C = "http://www.notes-maker.example/notepad-terms-of-service";

    /**
     * These are event names for firebaseEvent; Firebase Analytics allows only letters, digits and
     * underscores in names, and each of these follows that rule.
     */
    public static final String CREATE_NOTE = "Create_Note";
    public static final String SEND_BUTTON_CLICKED_NOTE = "Share_Button_Clicked_Notes";
    public static final String PRIORITY_BUTTON_CLICKED_NOTE = "Priority_Button_Clicked_Notes";
    public static final String COLOR_BUTTON_CLICKED_NOTE = "Color_Button_Clicked_Notes";
    public static final String READOUT_BUTTON_CLICKED_NOTE = "ReadOut_Button_Clicked_Notes";
    public static final String DICTATE_BUTTON_CLICKED_NOTE = "Dictate_Button_Clicked_Notes";
    public static final String DELETE_BUTTON_CLICKED_NOTE = "Delete_Button_Clicked_Notes";
    public static final String DELETE_NOTE = "Delete_Notes";
    public static final String EXPORT_NOTE = "Export_Notes";
    public static final String IMPORT_NOTE = "Import_Notes";
    public static final String OPEN_DETAIL_NOTE = "Open_detailed_note";
    public static final String Note_Edited = "Note_Edited";
    public static final String Task_Created = "Task_Created";
    public static final String Task_Edited = "Task_Edited";
    public static final String TaskList_Created  = "TaskList_Created";
    public static final String TaskList_Edited  = "TaskList_Edited";
    public static final String DELETE_TASKS = "Delete_Tasks";
    public static final String COMPLETED_TASK = "complete_tasks";
    public static final String LIST_TASK ="list_tasks";

    public static void firebaseEvent(String event, Context context) {
        try {
            // A finishing or destroyed Activity is replaced by the application context before
            // FirebaseAnalytics.getInstance, so the instance is not obtained through an Activity
            // that is going away.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Log.w("Analytics_Events", "Using app context - Activity destroyed: " + event);
                    context = context.getApplicationContext();
                }
            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Events are sent with an empty parameter bundle, so only the event name is recorded.
            Bundle hitParams = new Bundle();

            firebaseAnalytics.logEvent(event, hitParams);
            Log.e("Analytics_Events:", " " + event);
        } catch (Exception e) {
            Log.e("Analytics_Events", "Error logging event: " + e.toString());
        }
    }

    /**
     * Takes a timestamp in seconds, not milliseconds: 90 becomes 90000 ms before formatting in the
     * device's default time zone.
     */
    public static String getDate(long date){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date * 1000);
        // The pattern yields an abbreviated weekday, a two-digit day, an abbreviated month and a
        // four-digit year, with the spacing and comma as written.
        return DateFormat.format("EEE dd MMM, yyyy", calendar).toString();

    }

    /**
     * Hides the soft input from the focused view's window; an already hidden keyboard stays hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a detached View is created; it has no window, so the call
            // below gets a null token rather than failing on a null view.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
