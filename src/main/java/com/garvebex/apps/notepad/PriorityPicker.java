package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.garvebex.apps.notepad.provider.Note;

/**
 * Single-choice dialog over Note.PriorityStr. The host activity must implement
 * PriorityChangeListener, and it receives the picked index.
 */
public class PriorityPicker extends DialogFragment {

    PriorityChangeListener priorityChangeListener;

    //A DialogFragment should contain a public interface that calling activities can implement, to
    //listen for events on the DialogFragment.
    //This is how the DialogFragment passes data to it.
    interface PriorityChangeListener {
        public void priorityChanged(int item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Verify that the host activity implements the callback interface.
        try {
            // Fails when the fragment is attached, not on the first tap, if the host lacks the
            // callback.
            priorityChangeListener = (PriorityChangeListener) activity;
        }
        catch (ClassCastException e) {
            //throw error
            throw new ClassCastException(activity.toString()
                    + " must implement PriorityChangeListener");
        }
    }

    //These methods specifies the dialogs to be displayed when the fragment is launched.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are required. A missing "position" key gives 0, so the first priority is
        // preselected.
        int checkedItem = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_select_priority);
        builder.setSingleChoiceItems(Note.PriorityStr, checkedItem, changeListener);

        return builder.create();
    }

    //Listener for choice of priority
    DialogInterface.OnClickListener changeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog alert = (AlertDialog) dialog;
            ListView listView = alert.getListView();
            // Each tap reports the checked index and closes the dialog at once; there is no OK
            // button.
            int checkedItem = listView.getCheckedItemPosition();

            priorityChangeListener.priorityChanged(checkedItem);
            alert.dismiss();
        }
    };
}
