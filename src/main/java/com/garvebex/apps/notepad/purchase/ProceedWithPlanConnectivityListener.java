/*
 * Holds the activity and the email given at construction and acts only when a connectivity
 * callback arrives. The upgrade flags are committed before any sync or prompt starts, so they stay
 * set even if the sync later fails or the chooser is cancelled.
 */
package com.garvebex.apps.notepad.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.Util;
import com.garvebex.apps.notepad.firebase.FirestoreManager;

/**
 * Restore path of the upgrade screen, run only after billing reported an owned subscription:
 * records the restored subscription, then syncs the notes for the stored account, or asks for an
 * account first. Offline only a toast is shown.
 */
public class ProceedWithPlanConnectivityListener implements Util.ConnectivityListener {
    /** The request code UpgradeApp.onActivityResult handles (its own constant is private). */
    static final int REQUEST_CODE_EMAIL = 431326;

    /**
     * Used for preferences, toasts and the chooser, whose result returns to this activity.
     */
    private final Activity activity;
    private final String email;

    public ProceedWithPlanConnectivityListener(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onConnectivityAvailble() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit()
                .putBoolean("notepad_upgraded", true)
                .putBoolean("notepad_subscribed", true)
                .commit();
        if (email != null && !email.isEmpty()) {
            // Same sort defaults as UpgradeApp.onCreate.
            int sortOrder = Integer.parseInt(preferences.getString("sortOrder", "2"));
            boolean sortAscending = preferences.getBoolean("sortAscending", false);
            FirestoreManager.syncNotes(activity, email, sortAscending, sortOrder);
        } else {
            // Offers only accounts of type "com.google" and, with the fourth argument true,
            // prompts even when just one such account exists.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, true, null, null, null, null);
            activity.startActivityForResult(intent, REQUEST_CODE_EMAIL);
        }
    }

    @Override
    public void onConnectivityError() {
        Toast.makeText(activity, R.string.hint_no_internet, Toast.LENGTH_LONG).show();
    }
}
