/*
 * Splits dictation into a request step and a response step with no state kept between them.
 * startVoiceEditor launches the recognizer for a result. The caller's onActivityResult must then
 * hand the returned Intent to startSelectionDialog, which lists the matches and forwards the
 * tapped row to the caller's listener. The request code is the caller's own and is used only to
 * recognise that result.
 */
package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Dictation: starts the platform speech recognizer and lets the user pick one of its results.
 */
public class ItemVoiceEditor {

    private static final String TAG = "ItemVoiceEditor";
    /**
     * Upper bound asked of the recognizer; it may return fewer, and the selection dialog shows
     * however many arrive.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Static helpers only; never instantiated.
     */
    private ItemVoiceEditor() {
    }

    /**
     * Starts the speech recognizer; its matches come back to the activity's onActivityResult with
     * the given request code.
     */
    public static void startVoiceEditor(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_recognition_Dictate_Text));
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS);
        try {
            // With no recognizer installed this throws ActivityNotFoundException. The exception is
            // only logged, so the caller gets no onActivityResult for this request and no other
            // signal.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startVoiceEditor = " + e.toString());
        }
    }

    /**
     * Lists the recognizer's results, one TextView row each. The tapped row goes to the listener
     * and the list closes. No results shows nothing.
     */
    public static void startSelectionDialog(Activity activity, Intent data,
                                            final AdapterView.OnItemClickListener listener) {
        // A null Intent and a missing or empty EXTRA_RESULTS list both end below without a dialog.
        ArrayList<String> matches = null;
        if (data != null) {
            matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        }
        if (matches == null || matches.isEmpty()) {
            Log.w(TAG, "startSelectionDialog: no results");
            return;
        }

        View content = activity.getLayoutInflater().inflate(R.layout.voice_list_dialog_layout, null);
        ListView list = content.findViewById(R.id.voice_selection_list);
        // Row positions are indexes into matches, so the listener can read the chosen text with
        // parent.getItemAtPosition(position).
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, matches));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.voice_recognition_Select_best_match)
                .setView(content)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();

        // Installed after create() because the handler needs the dialog to close it; the caller's
        // listener runs first, then the dismiss.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                dialog.dismiss();
            }
        });

        // Showing is skipped while the activity is finishing, so results arriving then are dropped
        // silently.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
