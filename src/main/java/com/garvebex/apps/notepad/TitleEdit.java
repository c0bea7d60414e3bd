/*
 * Edits the title, background colour and priority of the one row named by the intent's data URI.
 * onResume queries that row, fills the text field and both spinners, and remembers the first title
 * it loads. onPause writes the field and spinner values back with an update. Cancel writes the
 * remembered title back and finishes without that later write. The remembered title survives
 * recreation through the saved state. Two lists built from array resources translate between
 * stored strings and spinner positions, by indexOf on load and by get on save.
 */
package com.garvebex.apps.notepad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class TitleEdit extends Activity {

    private java.util.ArrayList<String> colorList = new java.util.ArrayList<String>();
    private java.util.ArrayList<String> priorityList = new java.util.ArrayList<String>();
    
    /**
     * Order must match the COLUMN_INDEX constants; priority is column 3 here.
     */
    private static final String[] PROJECTION= new String[] {
        "_id", // 0
        "title", // 1
        "color", // 2
        "priority"
    };
    /**
     * The index of the title column
     */
    private static final int COLUMN_INDEX_TITLE = 1;
    private static final int COLUMN_INDEX_COLOR = 2;
    private static final int COLUMN_INDEX_PRIORITY = 3;
    
    /**
     * Bundle key that carries the first-loaded title across recreation, so revert and cancel keep
     * their target.
     */
    private static final String ORIGINAL_TITLE = "originalTitle";
	private static final int REVERT_ID = Menu.FIRST;
	private static final int PREFS_ID = Menu.FIRST + 1;
	public static final String EDIT_TITLE_ACTION = "com.garvebex.apps.notepad.action.EDIT_TITLE";
    private String mOriginalTitle;
    
    private Uri mUri;
    private Cursor mCursor;
    private EditText mTitleText;
    private Spinner mColorSpinner;
    private Spinner mPrioritySpinner;
    private LinearLayout mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        final String[] cArray = getResources().getStringArray(R.array.backgroundColorValues);
        final String[] pArray = getResources().getStringArray(R.array.priorityOptionsValues);
        
        // Filled in onCreate because onResume and onPause both need them to convert values.
        java.util.Collections.addAll(colorList, cArray);
        java.util.Collections.addAll(priorityList, pArray);

        // Restore saved instance state
        if (savedInstanceState != null) {
            mOriginalTitle = savedInstanceState.getString(ORIGINAL_TITLE);
        }

        setContentView(R.layout.edit_title);
        final Intent intent = getIntent();
        mUri = intent.getData();
        mTitleText = findViewById(R.id.title);
        mColorSpinner = findViewById(R.id.notecolor);
        mPrioritySpinner = findViewById(R.id.notepriority);
        mToolBar = findViewById(R.id.toolbar);
        Button confirmButton = findViewById(R.id.confirm);
        Button cancelButton = findViewById(R.id.cancel);

        // Confirm only finishes; the edits reach the provider through the update in onPause as the
        // activity leaves.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ORIGINAL_TITLE, mOriginalTitle);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Make sure we are at the one and only row in the provider.
        mCursor = getContentResolver().query(mUri, PROJECTION, null, null, null);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Load the font from shared preferences
        final Typeface tf = Util.getTypeFace(getBaseContext().getAssets(), prefs.getString("fontType", "DEFAULT"));
        mTitleText.setTypeface(tf);

        final String toolBarBackColor = prefs.getString("toolbarColor", "NORMAL");
        mToolBar.setBackgroundResource(Util.getToolBarColor(toolBarBackColor, false));

        if (mCursor != null && mCursor.moveToFirst()) {
            final String title = mCursor.getString(COLUMN_INDEX_TITLE);
            mTitleText.setTextKeepState(title);
            final String color = mCursor.getString(COLUMN_INDEX_COLOR);
            final int priority = mCursor.getInt(COLUMN_INDEX_PRIORITY);
            // A stored colour of "UNKNOWN" selects the preference backColor (default "#FFFFFF") in
            // the spinner instead.
            if (color.equals("UNKNOWN")) {
                final String backColor = prefs.getString("backColor", "#FFFFFF");
                mColorSpinner.setSelection(colorList.indexOf(backColor));
            } else {
                mColorSpinner.setSelection(colorList.indexOf(color));
            }
            // Priority is stored as an int, so it is turned into a string to find its position,
            // e.g. 2 becomes "2".
            mPrioritySpinner.setSelection(priorityList.indexOf(""+priority));
            
            // Set only when still empty, so a later resume after edits, or a value restored from
            // saved state, keeps the earlier title.
            if (mOriginalTitle == null) {
                mOriginalTitle = title;
            }
        }
        // The field keeps its reference after closing; onPause and cancel test only whether it is
        // null.
        if (mCursor != null) {
            mCursor.close();
        }
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mCursor != null) {
            ContentValues values = new ContentValues();
            values.put("title", mTitleText.getText().toString());
            values.put("color", colorList.get(mColorSpinner.getSelectedItemPosition()));
            // The selected priority string is parsed back to an int before it is stored, e.g. "3"
            // becomes 3.
            values.put("priority", Integer.parseInt(priorityList.get(mPrioritySpinner.getSelectedItemPosition())));

            getContentResolver().update(mUri, values, null, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, REVERT_ID, 0, R.string.menu_revert)
                .setIcon(android.R.drawable.ic_menu_revert);
        menu.add(0, PREFS_ID, 0, R.string.menu_prefs)
                .setIcon(android.R.drawable.ic_menu_preferences);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case REVERT_ID:
        	// Revert resets only the title text; the colour and priority spinners keep their
        	// current selection.
        	mTitleText.setTextKeepState(mOriginalTitle);
            return true;
        case PREFS_ID:
            startActivity(new Intent(this, Preferences.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing mCursor before finish makes the following onPause skip its update, so the title
     * restored here is not overwritten by the edited text.
     */
    private final void cancel() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
            ContentValues values = new ContentValues();
            values.put("title", mOriginalTitle);
            getContentResolver().update(mUri, values, null, null);
        }
        // Tells the calling activity the edit was cancelled.
        setResult(RESULT_CANCELED);
        finish();
    }
}
