/*
 * Shows the app's settings screen from R.xml.preferences and keeps each list and text preference's
 * summary in step with its stored value. onCreate makes this activity the change listener for each
 * handled preference and fills in the first summaries. onPreferenceChange then stores the new
 * value itself, refreshes the matching summary and returns false. The note sync switch takes a
 * separate path: it checks the subscription flag in shared preferences, tests connectivity, and
 * then starts a Firestore sync, opens the Google account picker or sends the user to the upgrade
 * screen. onActivityResult receives the picked account, saves it and starts the sync.
 */
package com.garvebex.apps.notepad;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.garvebex.apps.notepad.firebase.FirestoreManager;
import com.garvebex.apps.notepad.purchase.UpgradeApp;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "Preferences";

    /**
     * Ties the account picker started from onPreferenceChange to the result handled in
     * onActivityResult; both places must use this same value.
     */
    private static final int REQUEST_CODE_EMAIL = 234567;
    //Keys
    private static final String KEY_NOTESYNC = "noteSync";
    /**
     * Each key must match a preference key in R.xml.preferences. findPreference looks them up by
     * these strings and the result is cast and used at once, so a mismatch gives null and a
     * NullPointerException on the first call.
     */
    private static final String KEY_SPEECHSPEED = "speechSpeed";
    private static final String KEY_PITCHRATE = "pitchRate";
    private static final String KEY_CURSORLOCATION = "getPossition";
    private static final String KEY_TOOLBARCOLOR = "toolbarColor";
    private static final String KEY_SORTORDER = "sortOrder";
    private static final String KEY_SORTASCENDING = "sortAscending";
    private static final String KEY_TEXTSIZE = "textSize";
    private static final String KEY_FONTTYPE = "fontType";
    private static final String KEY_BACKCOLOR = "backColor";
    private static final String KEY_SDFOLDER = "sdFolder";

    /**
     * Keys of the root screen and the notes category, used only to remove that category when
     * external storage can't be written.
     */
    private static final String KEY_PREFSCREEN = "PrefScreen";
    private static final String KEY_NOTECAT = "PrefNote";

    private static final String KEY_HYPER_WEB = "hyperlinkWeb";
    private static final String KEY_HYPER_PHONE = "hyperlinkPhone";
    /**
     * Account the notes are synced with. It is loaded from user_email in onCreate and replaced in
     * onActivityResult, where a newly picked account is compared against it to decide whether a
     * new sync is needed.
     */
    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Must run before any findPreference call below, since those lookups read the hierarchy
        // this inflates.
        addPreferencesFromResource(R.xml.preferences);

        /** Get the prefs */
        //Sort Order
        ListPreference pref = (ListPreference) findPreference(KEY_SORTORDER);
        // Routing changes here means onPreferenceChange, not the framework, writes the new value
        // and then refreshes the summary.
        pref.setOnPreferenceChangeListener(this);
        setSortOrderSummary(pref);

        // A sort order value of "0" disables the ascending checkbox and forces it checked; any
        // other value enables it. The same rule runs again when the sort order changes.
        setSortAscendingEnabled(!pref.getValue().equals("0"));

        // Text size
        pref = (ListPreference) findPreference(KEY_TEXTSIZE);
        pref.setOnPreferenceChangeListener(this);
        setTextSizeSummary(pref);

        // Text Font
        pref = (ListPreference) findPreference(KEY_FONTTYPE);
        pref.setOnPreferenceChangeListener(this);
        setFontTypeSummary(pref);

        // BackGround color
        pref = (ListPreference) findPreference(KEY_BACKCOLOR);
        pref.setOnPreferenceChangeListener(this);
        setBackColorSummary(pref);

        // Toolbar color
        pref = (ListPreference) findPreference(KEY_TOOLBARCOLOR);
        pref.setOnPreferenceChangeListener(this);
        setToolbarColorSummary(pref);

        // Cursor Position
        pref = (ListPreference) findPreference(KEY_CURSORLOCATION);
        pref.setOnPreferenceChangeListener(this);
        setCursorSummary(pref);

        // Pitch Speech
        pref = (ListPreference) findPreference(KEY_PITCHRATE);
        pref.setOnPreferenceChangeListener(this);
        setPitchRateSummary(pref);

        // Speech speed
        pref = (ListPreference) findPreference(KEY_SPEECHSPEED);
        pref.setOnPreferenceChangeListener(this);
        setSpeechSpeedSummary(pref);

        // The SD folder is free text, so its summary shows the raw string rather than a list entry
        // label.
        EditTextPreference editTextPref = (EditTextPreference) findPreference(KEY_SDFOLDER);
        editTextPref.setOnPreferenceChangeListener(this);
        setSDFolderSummary(editTextPref);

        // When external storage is missing or read-only, the whole notes category is removed from
        // the root screen, so none of its preferences are shown.
        if (!Util.isExternalStorageAvailable() || Util.isExternalStorageReadOnly()) {
            // remove the notes category
            PreferenceCategory cat = (PreferenceCategory) findPreference(KEY_NOTECAT);
            Log.d(TAG, "no externl storage");
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(KEY_PREFSCREEN);
            preferenceScreen.removePreference(cat);
        } else {
            Log.d(TAG, "externl storage is present");
        }


        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Both flags are read here only to set the switch's starting state. Traced: synced and not
        // negative gives checked; otherwise the switch takes notepad_synced. In every case it ends
        // up checked exactly when notepad_synced is true.
        boolean isSynced = preferences.getBoolean("notepad_synced", false);
        boolean synced_negative = preferences.getBoolean("notepad_synced_negative", false);
        final SwitchPreference notesSyncPref = (SwitchPreference) findPreference(KEY_NOTESYNC);
        notesSyncPref.setOnPreferenceChangeListener(this);
        if (isSynced && !synced_negative) {
            notesSyncPref.setChecked(!synced_negative);
        } else
            notesSyncPref.setChecked(isSynced);

        email = preferences.getString("user_email", "");
        // Only a synced state gets the summary naming the stored account and inviting a tap to
        // change it; an empty user_email leaves the name blank.
        if (isSynced) {
            notesSyncPref.setSummaryOn("Notes are synced with email : " + email + " click to update");
        }

    }

    /**
     * Called before a preference's value is saved. For each handled key the method stores the
     * value itself (setValue or setText, which persist it) and rebuilds the summary from the
     * stored value. It then returns false, so the framework does not save newValue a second time.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, final Object newValue) {
        final String key = preference.getKey();

        if (KEY_SORTORDER.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            String val = (String) newValue;
            pref.setValue(val);

            setSortOrderSummary(pref);

            // Re-applies the onCreate rule with the new value: choosing "0" disables sort
            // ascending and checks it.
            setSortAscendingEnabled(!val.equals("0"));
            return false;
        } else if (KEY_TEXTSIZE.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setTextSizeSummary(pref);
            return false;
        } else if (KEY_FONTTYPE.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);

            setFontTypeSummary(pref);
            return false;
        } else if (KEY_BACKCOLOR.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setBackColorSummary(pref);
            return false;
        } else if (KEY_PITCHRATE.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setPitchRateSummary(pref);
            return false;
        } else if (KEY_SPEECHSPEED.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setSpeechSpeedSummary(pref);
            return false;
        } else if (KEY_TOOLBARCOLOR.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setToolbarColorSummary(pref);
            return false;
        } else if (KEY_CURSORLOCATION.equals(key)) {
            ListPreference pref = (ListPreference) preference;
            pref.setValue((String) newValue);
            setCursorSummary(pref);
            return false;
        } else if (KEY_SDFOLDER.equals(key)) {
            EditTextPreference pref = (EditTextPreference) preference;
            pref.setText((String) newValue);
            setSDFolderSummary(pref);
            return false;
        } else if (KEY_NOTESYNC.equals(key)) {
            //set note sync
            final SwitchPreference pref = (SwitchPreference) preference;

            // Every path for the sync switch returns false, so the framework never toggles it;
            // only the update path below sets it checked. pref.isChecked() therefore still holds
            // the state from before the tap.
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            final boolean synced_negative = preferences.getBoolean("notepad_synced_negative", false);
            // Syncing needs the notepad_subscribed flag. Without it, tapping an unchecked switch
            // opens UpgradeApp, and tapping a checked one does nothing.
            if (preferences.getBoolean("notepad_subscribed", false)) {
                final boolean isSynced = preferences.getBoolean("notepad_synced", false);
                // Starts a first sync when the switch is off and nothing is synced yet, or
                // whenever the negative flag is set. Otherwise, if already synced, the tap is
                // treated as a request to change the account.
                if ((!pref.isChecked() && !isSynced) || synced_negative) {
                    final String email = preferences.getString("user_email", "");
                    Util.Conncetivity connectivity = new Util.Conncetivity(
                            new Util.ConnectivityListener() {
                                @Override
                                public void onConnectivityAvailble() {
                                    // Runs only after connectivity is confirmed. A stored account
                                    // syncs straight away with the saved sort settings; with none,
                                    // the Google account picker opens and onActivityResult
                                    // finishes the job.
                                    if (!email.isEmpty()) {
                                        // Sort order is stored as a string and parsed here,
                                        // defaulting to "2" when unset; a non-numeric stored value
                                        // would throw NumberFormatException.
                                        int sortOrder = Integer.valueOf(preferences
                                                .getString(KEY_SORTORDER,
                                                        "2"));
                                        boolean sortAscending = preferences.getBoolean(
                                                KEY_SORTASCENDING, true);

                                        FirestoreManager.syncNotes(Preferences.this, email, sortAscending, sortOrder);
                                    } else {
                                        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                                                new String[]{"com.google"}, true, null, null, null, null);
                                        startActivityForResult(intent, REQUEST_CODE_EMAIL);
                                    }
                                }

                                @Override
                                public void onConnectivityError() {
                                    Toast.makeText(Preferences.this, R.string.hint_no_internet, Toast.LENGTH_LONG).show();
                                }
                            });
                    connectivity.execute();

                } else {
                    if(isSynced) {
                        Util.Conncetivity connectivity = new Util.Conncetivity(
                                new Util.ConnectivityListener() {
                                    @Override
                                    public void onConnectivityAvailble() {
                                        // Keeps the switch shown on while the user decides whether
                                        // to change account. Confirming opens the picker and leads
                                        // to onActivityResult; cancelling keeps the current
                                        // account.
                                        pref.setChecked(true);
                                        new AlertDialog.Builder(Preferences.this).setIcon(android.R.drawable.ic_dialog_alert)
                                                .setTitle("Update email")
                                                .setMessage("Are you sure you want to update the email id ?")
                                                .setPositiveButton("Update",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                                                                new String[]{"com.google"}, true, null, null, null, null);
                                                        startActivityForResult(intent, REQUEST_CODE_EMAIL);

                                                    }

                                                })
                                                .setNegativeButton(R.string.dialog_cancel, null).create().show();
                                    }

                                    @Override
                                    public void onConnectivityError() {
                                        Toast.makeText(Preferences.this, "Please connect to network, to update email id!", Toast.LENGTH_LONG).show();
                                    }
                                });
                        connectivity.execute();

                    }
                }
            } else if(!pref.isChecked()){
                startActivity(new Intent(this,UpgradeApp.class));
                return false;
            }
            return false;
        }

        // Reached only for keys not handled above; true lets the framework persist the value as
        // usual.
        return true;
    }

    /**
     * Acts only on a successful return from the account picker. An account different from the
     * email field resets notepad_synced to false, saves the new user_email, updates the field and
     * starts a full sync. Picking the same account does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EMAIL
            && resultCode == RESULT_OK) {
            String email = data
                    .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if(!this.email.equals(email)) {
                final SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(this);
                int sortOrder = Integer.valueOf(preferences
                        .getString(KEY_SORTORDER,
                                "2"));
                boolean sortAscending = preferences.getBoolean(
                        KEY_SORTASCENDING, true);

                //show user as unsynced then sync
                preferences.edit().putBoolean("notepad_synced", false).commit();
                // commit writes synchronously, so both values are saved before the sync starts.
                preferences.edit().putString("user_email", email).commit();
                this.email = email;

                FirestoreManager.syncNotes(Preferences.this, email, sortAscending, sortOrder);

            }
        }
    }

    /**
     * Method to update the sort order summary on the preferences screen
     */
    private void setSortOrderSummary(ListPreference pref) {
        // getEntry is the label shown for the selected value, not the stored value, so the summary
        // uses the list's display text as the format argument.
        pref.setSummary(
                getString(R.string.pref_sortOrderSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the text size summary on the preferences screen
     */
    private void setTextSizeSummary(ListPreference pref) {
        // Same pattern as the sort order summary: the selected entry label fills the format
        // argument of the matching string resource.
        pref.setSummary(
                getString(R.string.pref_textSizeSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the fontType summary on the preferences screen
     */
    private void setFontTypeSummary(ListPreference pref) {
        pref.setSummary(
                getString(R.string.pref_fontTypeSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the background color summary on the preferences screen
     */
    private void setBackColorSummary(ListPreference pref) {
        pref.setSummary(
                getString(R.string.pref_backColorSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the pitch rate speed summary on the preferences screen
     */
    private void setPitchRateSummary(ListPreference pref) {
        pref.setSummary(
                getString(R.string.pref_pitchRateSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the speech speed summary on the preferences screen
     */
    private void setSpeechSpeedSummary(ListPreference pref) {
        pref.setSummary(
                getString(R.string.pref_speedSpeechSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the toolbar color summary on the preferences screen
     */
    private void setToolbarColorSummary(ListPreference pref) {
        pref.setSummary(
                getString(R.string.pref_toolbarColorSummary, pref.getEntry())
        );
    }

    /**
     * Method to update the Cursor Position on the preferences screen
     */
    private void setCursorSummary(ListPreference pref) {
        // Matches on the entry label, not the stored value. "Beginning" and "End" get their own
        // summaries and any other entry falls to the last-location summary, so changing those
        // labels in the resources changes which branch is taken.
        if (pref.getEntry().equals("Beginning")) {
            pref.setSummary(getString(R.string.pref_topEditOn));
        } else if (pref.getEntry().equals("End")) {
            pref.setSummary(getString(R.string.pref_topEditOff));
        } else {
            pref.setSummary(getString(R.string.pref_topEditLastLocation));
        }
    }

    /**
     * Method to update the SD folder summary on the preferences screen
     */
    private void setSDFolderSummary(EditTextPreference pref) {
        // Uses getText, the raw folder string, since an EditTextPreference has no entry label.
        pref.setSummary(
                getString(R.string.pref_sdFolderSummary, pref.getText())
        );
    }


    /**
     * Enable or disable sort ascending; when disabled it is checked
     *
     * @param enabled
     */
    private void setSortAscendingEnabled(boolean enabled) {
        // Expects KEY_SORTASCENDING to name a CheckBoxPreference in the inflated screen. Disabling
        // forces it checked, so a disabled control always reads as ascending; enabling leaves its
        // value as it was.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(KEY_SORTASCENDING);
        pref.setEnabled(enabled);
        if (!enabled) pref.setChecked(true);
    }
}
