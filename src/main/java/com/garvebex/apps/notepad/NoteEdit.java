/*
 * Shows and edits one note stored behind a content-provider URI, switching the body and title
 * between read-only text views and editors that watch each other. onCreate chooses edit or insert
 * state from the intent action, creating an empty row for an insert. onResume loads the row, or
 * the snapshot taken in onSaveInstanceState, into the views. onPause writes the views back through
 * saveNote when auto-save is on or save was pressed. The static mOriginalNote is the baseline for
 * change detection, revert and the values saveNote starts from, and it lives across instances
 * until a finishing onDestroy clears it. Toolbar buttons open the priority and color pickers,
 * dictation, text-to-speech, sending, printing through a WebView, and deletion, which copies the
 * row into a trash table before removing it; per-note cursor positions persist as a JSON list in
 * shared preferences.
 */
package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.garvebex.apps.notepad.firebase.FirestoreManager;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;
import com.garvebex.apps.notepad.utils.Admob;
import com.garvebex.apps.notepad.utils.CommonUtils;
import com.garvebex.apps.notepad.utils.NoteIdLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The picker dialogs report back through colorChanged and priorityChanged, and the speech engine
 * through onUtteranceCompleted; each callback only updates this activity's fields and views.
 */
public class NoteEdit extends FragmentActivity implements ColorPicker.OnColorChangedListener,
		PriorityPicker.PriorityChangeListener, TextToSpeech.OnUtteranceCompletedListener {
	
	/**
	 * Passed to the recognizer launch and matched in onActivityResult to route dictation results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

	/**
	 * A tap on the body view opens the editor only if fewer than this many ACTION_MOVE events were
	 * counted since the last ACTION_DOWN, so a scrolling drag does not start editing.
	 */
	private static final int MAX_CLICK_COUNT = 5;
	/**
	 * When false, saveNote builds the stored title from the start of the body instead of the title
	 * text.
	 */
	private boolean mHasTitle = false;
	/**
	 * Column list used by every query in this class and read by Note.fromCursor.
	 */
	private static final String[] PROJECTION = new String[] {
      "_id",
      "created",
      "title",
      "body",
      "color",
      "priority",
      "type"
	};
	/**
	 * Set once in onCreate from the intent action; insert state makes a blank note get deleted on
	 * back, cancel or discard instead of kept.
	 */
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;
	/**
	 * Consecutive ids starting at Menu.FIRST, added in onCreateOptionsMenu and dispatched in
	 * onOptionsItemSelected.
	 */
	private static final int REVERT_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 1;
	private static final int SEND_ID = Menu.FIRST + 2;
	private static final int PREFS_ID = Menu.FIRST + 3;
	
	 static final String TAG = "NoteEdit";
	 /**
	  * Bundle keys read in onCreate; onSaveInstanceState clears the bundle and writes only
	  * FROM_BACKGROUND.
	  */
	 private static final String ORIGINAL_NOTE = "originalNote";
    private static final String MODIFIED_NOTE = "modifiedNote";
    private static final String FROM_BACKGROUND = "fromBackground";
    
    /**
     * Index into Note.priority_icons; 0 is the default, and onResume falls back to icon 0 when the
     * value is past the end of that array.
     */
    private int priority = 0;
	private LinearLayout	mToolBar;
	private Button          deleteButton;
	private Button			printButton;
	private Button			colorButton;
	private Button			listenButton;
	private Button			sendButton;
	private Button			confirmButton;
	private Button			micButton;
	private Button			priorityButton;
	ImageButton editNoteButton;
	ImageButton backButton;
	ImageButton doneButton;
	ImageButton doneTitleButton;
	private Button			cancelButton;
	/**
	 * mBodyView is the read-only display and mBodyText the editor for the same body; a TextWatcher
	 * copies editor text into the view, and the code keeps only one of them visible at a time.
	 */
	private TextView		mBodyView;
	private EditText		mBodyText;
	private EditText		mTitleEdit;
	private TextView		mTitleText;
	/**
	 * Either an entry of Note.ColorStr or "UNKNOWN"; UNKNOWN makes onResume and saveNote fall back
	 * to the backColor preference.
	 */
	private String			color = "UNKNOWN";
	/**
	 * Selection start captured when the mic is pressed, so dictated text is inserted where the
	 * caret was; stays -1 until the first dictation.
	 */
	private int				bodyTextPos = -1;
	private int mState;
	private boolean upgradedApp;
	/**
	 * Forces saveNote in onPause even with autoSave off, and suppresses the unsaved-changes prompt
	 * in showConfirmChangesDialog.
	 */
	private boolean mPressedSave = false;
	private boolean mPressedDictate = false;
	private boolean mPressedSend = false;
	private boolean mAdClicked = false;
	private boolean mPressedDelete = false;
	/**
	 * Count of ACTION_MOVE events since the last ACTION_DOWN on the body view, compared with
	 * MAX_CLICK_COUNT.
	 */
	private int clickCount = 0;
    private Uri mUri;
	private Tracker mTracker;
	private Gson gson = new Gson();
	private SharedPreferences preferences;
	private boolean initialLayoutComplete=false;
	private TextToSpeech tts;
	// To keep last visited cursor location
	private int lastPosition = 0;
	/**
	 * Layout line index of the caret, stored beside lastPosition in the saved location list.
	 */
	private int currentLine;
	/**
	 * Read once in onCreate with default true; linkifyText uses them to choose which link types to
	 * add.
	 */
	Boolean hyperLinkWeb;
	Boolean hyperLinkPhone;
	/**
	 * Static, so both outlive this instance; destroyTTS clears them only when the activity is
	 * finishing.
	 */
	public static Note mOriginalNote;
	public static Note mModifiedNote;
    
	private RelativeLayout googleads_layout;
	private ColorPicker colorDlg;
	private Context mCtx;

	/**
	 * Only the dictation request code is handled here; any other result is just logged.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case VOICE_RECOGNITION_REQUEST_CODE:
				onVoiceActivityResult(resultCode, data);
				break;
			default:
				Log.w(TAG, "Unknown onActivityResult requestCode: " + requestCode);
				break;
		}
	}
  
	/**
	 * On a successful recognition, shows the list of recognized phrases; the chosen one is spliced
	 * into the body at bodyTextPos and followed by a newline if the lineBreak preference is on,
	 * otherwise a space.
	 */
	private final void onVoiceActivityResult(int resultCode, final Intent data) {
		if (resultCode != RESULT_OK)
			return;
		ItemVoiceEditor.startSelectionDialog(this, data, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView textView = (TextView) view;
                    String body = mBodyText.getText().toString();
                    String stringToAdd = textView.getText().toString();
                    boolean isInsert = preferences.getBoolean("lineBreak", false);
                    boolean isWordBreak = preferences.getBoolean("wordBreak", false);
                    String  newLineChar = "\n";
                    if (!isInsert) {
                        newLineChar = " ";
                    }

                    // With the wordBreak preference on, each space in the phrase becomes a
                    // newline, so every spoken word lands on its own line.
                    if(stringToAdd.length() > 0){
                        if (isWordBreak) {
                            stringToAdd = stringToAdd.replace(" ","\n");
                        }
                    }

                    int newPos;
                    // A phrase that is blank after trimming leaves the body unchanged and keeps
                    // the caret where it was.
                    if(stringToAdd.trim().length() > 0){

                        // A negative position, as when no dictation position was captured, inserts
                        // at the start of the body.
                        if(bodyTextPos < 0){
                            bodyTextPos = 0;
                        }

                        // Inside the text the phrase is inserted; at or past the end it is
                        // appended.
                        if (bodyTextPos < body.length()){
                            body = body.substring(0, bodyTextPos) + stringToAdd + newLineChar
                                    + body.substring(bodyTextPos);
                        } else{
                            body = body + stringToAdd + newLineChar;
                        }
                        // The +1 counts the one separator character added after the phrase.
                        newPos = bodyTextPos + stringToAdd.length() + 1;
                    } else {
                        newPos = bodyTextPos;
                    }
                    if(body != null) {
                        mBodyText.setTextKeepState(body);
                    }
                    // The caret goes right after the phrase, before its separator. Example: body
                    // "abc", bodyTextPos 1, phrase "hi", lineBreak off gives "ahi bc"; newPos is
                    // 4, the length 6 is greater, so the selection is set to 3.
                    if (body.length() > newPos) {
                        mBodyText.setSelection(bodyTextPos + stringToAdd.length());
                    } else {
                        mBodyText.setSelection(body.length());
                    }

                }catch (Exception e){
                    Log.e(TAG, "onVoiceActivityResult = "+e.toString());
                }
			}
		});
	}
	
	/**
	 * Only stops speech, because the engine belongs to the application object (see setTTSPrefs);
	 * clearing the static notes makes the next opened note start with a fresh baseline.
	 */
	private void destroyTTS(){
		try {
			if (tts != null) {
				tts.stop();
			}
			mOriginalNote = null;
			mModifiedNote = null;
		} catch (Exception e) {
			Log.e(TAG, "destroyTTS = "+e.toString());
		}
	}
	
	/**
	 * Inflates the edit layout and binds every view field; onCreate must call it before
	 * registering listeners or setupButtons, which all use these fields.
	 */
	private void initLayout(){
			setContentView(R.layout.edit);
			mBodyView = findViewById(R.id.body_view);
			mBodyText = findViewById(R.id.body);

			mTitleText = findViewById(R.id.title);
			mTitleEdit = findViewById(R.id.edittitle);

			mToolBar = findViewById(R.id.toolbar);

			editNoteButton = findViewById(R.id.edit_note_button);
			backButton = findViewById(R.id.back_button);
			doneButton = findViewById(R.id.done_button);
			doneTitleButton = findViewById(R.id.done_title_button);

			priorityButton = findViewById(R.id.priority);

			confirmButton = findViewById(R.id.confirm);
			cancelButton = findViewById(R.id.cancel);
			deleteButton = findViewById(R.id.delete);
			sendButton = findViewById(R.id.send);
			colorButton = findViewById(R.id.color);
			micButton = findViewById(R.id.mic);
			listenButton = findViewById(R.id.listen);

			printButton = findViewById(R.id.print);

			googleads_layout = findViewById(R.id.google_ad);
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "calling onCreate()");
    
    // Must be requested before the content view is set, which happens later in initLayout.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    super.onCreate(savedInstanceState);
    mCtx = getBaseContext();

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    upgradedApp = preferences.getBoolean("notepad_upgraded", false);
    // After a background round-trip the static notes are taken from the bundle when present;
    // otherwise the modified snapshot is dropped, so the next onResume reloads from the provider.
    if(savedInstanceState != null){
		boolean fromBkgnd = savedInstanceState.getBoolean(FROM_BACKGROUND, false);
    	if(fromBkgnd){
			Object originalObj = savedInstanceState.get(ORIGINAL_NOTE);
    		if(originalObj != null){
    			NoteEdit.mOriginalNote = (Note)originalObj;
    		}
			Object modifiedObj = savedInstanceState.get(MODIFIED_NOTE);
    		if(modifiedObj != null){
    			NoteEdit.mModifiedNote = (Note)modifiedObj;
    		}
    		else{
    			NoteEdit.mModifiedNote = null;
    		}
    	}
    	else{
			NoteEdit.mModifiedNote = null;
    	}
    }
	  
	  Log.e("GetIntent Edit====", " "+getIntent().getData());

    final Intent intent = getIntent();

    /* Do some setup based on the action being performed.
     */
    final String action = intent.getAction();
    // View and edit both open an existing note at the intent's URI.
    if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {

      /* Requested to edit: set that state, and the data being edited. */
      mState = STATE_EDIT;
      mUri = intent.getData();

      CommonUtils.firebaseEvent(CommonUtils.OPEN_DETAIL_NOTE, this);
    } 
    else if (Intent.ACTION_INSERT.equals(action)) {
    	
      /* Requested to insert: set that state, and create a new entry
       * in the container, or reuse the note kept from a previous instance.
       */
      mState = STATE_INSERT;
    	// A new row is inserted only when no original note survived from an earlier instance;
    	// otherwise its URI is reused, so recreating the activity does not create a second empty
    	// note.
    	if (mOriginalNote == null) {
			mUri = getContentResolver().insert(intent.getData(), null);
		} else {
			mUri = mOriginalNote.getUri();
		}

      Log.d(TAG,"===="+intent.getData());
       
      try {
          // The caller receives the new note's URI as the action string of the result intent.
          if(mUri != null)
          setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));
      } catch (Exception e) {
        Log.d(TAG," Exception = "+e.getMessage());
      }
    }

    // Without a URI there is nothing to edit, so the activity finishes before any view is bound;
    // clearTextSelection in onDestroy null-checks its views.
    if(mUri == null){
    	finish();
    	return;
    }
    
    initLayout();
    
    // Any title edit is mirrored into the title text and marks the note as titled, which stops
    // saveNote from deriving a title from the body.
    mTitleEdit.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				mTitleText.setText(s);
				mHasTitle = true;
			} catch(Exception e) {
				
			}
		}
    	
    });
    
    // Leaving the title editor switches back to the read-only title.
    mTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				try {
					mTitleText.setVisibility(View.VISIBLE);
					mTitleEdit.setVisibility(View.GONE);
				} catch(Exception e) {
					
				}
			}
		}
    	
    });
    // Both title and body start in read-only display mode; the editors appear on tap.
    mTitleEdit.setVisibility(View.GONE);

    // Keeps the read-only body view identical to the editor text as the user types.
    mBodyText.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				mBodyView.setText(s);
			} catch(Exception e) {
				
			}
		}
    	
    });
    
    // When the editor loses focus the read-only view takes its place again.
    mBodyText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				mBodyView.setVisibility(View.VISIBLE);
				mBodyText.setVisibility(View.GONE);
			}
		}
    	
    });
    mBodyText.setVisibility(View.GONE);

    // Ads are loaded only when the upgraded preference is false; otherwise their container is
    // hidden.
    setupButtons();
    if (!upgradedApp) {
    	createAd();
    } else {
    	 googleads_layout.setVisibility(View.GONE);
    }

    // Reports a screen view to the analytics tracker held by the application.
    mTracker = ((NotepadApp)getApplication()).getDefaultTracker();
    mTracker.setScreenName(PixConfig.getScreenID(getBaseContext(),"NoteEdit"));
	  mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	// Read only here, so a changed link preference takes effect the next time this activity is
	// created.
	hyperLinkWeb = preferences.getBoolean("hyperlinkWeb", true);
	hyperLinkPhone = preferences.getBoolean("hyperlinkPhone",true);

  }
  
  /**
   * Parses the JSON list stored under KEY_NOTEPAD_LAST_LOCATION and copies position and line from
   * the entry whose id equals this note's id; if the list is missing or empty, or has no match,
   * lastPosition and currentLine keep their current values. A null note throws inside the try and
   * is only logged.
   */
  private void getLastCursorLocationForNote(Note tempNote){
		try {
			ArrayList<NoteIdLocation> notelist = new ArrayList<NoteIdLocation>();
			String nListString = preferences.getString("KEY_NOTEPAD_LAST_LOCATION", "");
			Type type = new TypeToken<ArrayList<NoteIdLocation>>(){}.getType();
			notelist = gson.fromJson(nListString,type);
			if (notelist != null && notelist.size() > 0)
			{
				Log.e("Note list size","="+notelist.size());
				// The loop does not stop at a match, so with duplicate ids the last entry wins.
				for(int i=0; i<notelist.size(); i++)
				{   
					if(tempNote.getId().equals(notelist.get(i).getNoteID()))
					{	
						lastPosition = notelist.get(i).getPosition();
						currentLine = notelist.get(i).getLine();
					}	
				}
			}
			
		} catch(Exception ex) {
			Log.e("Exception in lastCursor","="+ex.toString());
		}
	}
  
  /**
   * Re-queries the note to get its id, reads the caret's offset and line from the editor, and
   * stores them as a fresh entry. The note's old entry, if any, is removed and the new one
   * appended, so the list stays ordered by most recent save; commit writes synchronously.
   */
  private void setLastCursorLocationForNote(){
		try {
			Cursor c = getContentResolver().query(mUri, PROJECTION, null, null, null);
			Note tempNote = Note.fromCursor(c);
            if (c != null) {
                c.close();
            }
            String nId = tempNote.getContentValues().getAsString("_id");
			// Store the current cursor position along with the note ID
			lastPosition = mBodyText.getSelectionStart();
			currentLine = getCurrentCursorLine(mBodyText);
			NoteIdLocation noteIdLoc= new NoteIdLocation();
			noteIdLoc.setNoteID(nId);
			noteIdLoc.setPosition(lastPosition);
			noteIdLoc.setLine(currentLine);
			
			ArrayList<NoteIdLocation> notelist = new ArrayList<NoteIdLocation>();
			String nListString = preferences.getString("KEY_NOTEPAD_LAST_LOCATION", "");
			Type type = new TypeToken<ArrayList<NoteIdLocation>>(){}.getType();
			notelist = gson.fromJson(nListString,type);
			if (notelist != null && notelist.size() > 0)
			{
				for(int i=0; i<notelist.size(); i++)
				{   
					if(notelist.get(i).getNoteID().equals(nId))
					{	
						// Only the first entry with this id is removed before breaking out.
						notelist.remove(i);
						break;
					}	
				}
			}
			else
			{
				// A missing or empty stored list starts a new one.
				notelist = new ArrayList<NoteIdLocation>();	
			}	
			notelist.add(noteIdLoc);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("KEY_NOTEPAD_LAST_LOCATION",gson.toJson(notelist));
			editor.commit();

		} catch(Exception ex) {
			Log.e("Exception in lastCursor","="+ex.toString());
		}
		Log.e("CursorLine===", "="+getCurrentCursorLine(mBodyText));
	}
  
  /**
   * Drops the saved cursor entry of a note being deleted; preferences are rewritten only when an
   * entry was found.
   */
  private void removeLastCursorLocationForNote(Uri notesUri){
		try {
			Cursor c = getContentResolver().query(notesUri, PROJECTION, null, null, null);
			Note tempNote = Note.fromCursor(c);
			if (c != null) {
				c.close();
			}
			String nId = tempNote.getContentValues().getAsString("_id");

			ArrayList<NoteIdLocation> notelist = new ArrayList<NoteIdLocation>();
			String nListString = preferences.getString("KEY_NOTEPAD_LAST_LOCATION", "");
			Type type = new TypeToken<ArrayList<NoteIdLocation>>(){}.getType();
			notelist = gson.fromJson(nListString,type);

			if (notelist != null && notelist.size() > 0)
			{

				for(int i=0; i<notelist.size(); i++)
				{
					if(notelist.get(i).getNoteID().equals(nId))
					{

						notelist.remove(i);

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("KEY_NOTEPAD_LAST_LOCATION",gson.toJson(notelist));
						editor.commit();
						break;
					}

				}
			}

		} catch(Exception ex) {
			Log.e("Exception in lastCursor","="+ex.toString());
		}
	}
	  
  /**
   * SHOW_IMPLICIT asks for the keyboard without forcing it.
   */
  private void showKeyBoard(EditText t){
	  try {
		  InputMethodManager imm = (InputMethodManager)getSystemService(
					   Context.INPUT_METHOD_SERVICE);
			 imm.showSoftInput(t, InputMethodManager.SHOW_IMPLICIT);
	  } catch(Exception e) {
		  Log.e(TAG, "showKeyBoard = "+e.toString());
	  }
  }
  
  private void hideKeyBoard(View v){
	  try {
		  InputMethodManager imm = (InputMethodManager)getSystemService(
					   Context.INPUT_METHOD_SERVICE);
					  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	  } catch(Exception e) {
		  Log.e(TAG, "hideKeyBoard = "+e.toString());
	  }
  }
  
  /**
   * Swaps the title display for its editor, hides the body edit and done buttons, and puts the
   * caret at the end of the title before asking for the keyboard.
   */
  private void editTitle(){
	  try {
		  mTitleText.setVisibility(View.GONE);
		  editNoteButton.setVisibility(View.GONE);
		  doneButton.setVisibility(View.GONE);

		  mTitleEdit.setVisibility(View.VISIBLE);
		  doneTitleButton.setVisibility(View.VISIBLE);

		  int pos = mTitleEdit.getText().length();
		  mTitleEdit.setSelection(pos);
		  mTitleEdit.requestFocus();
		  showKeyBoard(mTitleEdit);
	  } catch(Exception e) {
	  		Log.e(TAG, "editTitle = "+e.toString());
	  }
  }

	/**
	 * Returns both title and body to read-only display and restores the edit button.
	 */
	private void doneEditTitle(View v){
		try {
			mTitleText.setVisibility(View.VISIBLE);
			mTitleEdit.setVisibility(View.GONE);

			mBodyView.setVisibility(View.VISIBLE);
			mBodyText.setVisibility(View.GONE);

			editNoteButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			doneTitleButton.setVisibility(View.GONE);
			hideKeyBoard(v);
		} catch(Exception e) {
			Log.e(TAG, "editTitle = "+e.toString());
		}
	}
  /**
   * Shows the body editor and places the caret by the getPossition preference: "1" puts it at the
   * start, "0" at the remembered lastPosition clamped to the text length, and any other number at
   * the end. Example: lastPosition 120 with an 80-character body puts the caret at 80. A
   * non-numeric preference throws and is only logged.
   */
  private void editBody(){
	  try {
		  mBodyText.setCursorVisible(true);

		  mBodyView.setVisibility(View.GONE);

		  mBodyText.setVisibility(View.VISIBLE);

		  editNoteButton.setVisibility(View.INVISIBLE);
		  doneTitleButton.setVisibility(View.GONE);

		  doneButton.setVisibility(View.VISIBLE);

		  int cursorLocation = Integer.parseInt(preferences.getString("getPossition", "0"));
		  int textLength = mBodyText.getText().length();

		  if (cursorLocation == 1) mBodyText.setSelection(0);
			  else if (cursorLocation == 0)
			  {
				  if (lastPosition <= textLength)
					  mBodyText.setSelection(lastPosition);
				  else mBodyText.setSelection(textLength);
			  }
				  else
					  mBodyText.setSelection(textLength);

		  mBodyText.setCursorVisible(true);
		  mBodyText.requestFocus();
		  showKeyBoard(mBodyText);
	  }catch (Exception e){
		  Log.e(TAG, "editBody = "+e.toString());
	  }
  }
  /**
   * Returns the body to read-only display and hides the keyboard, using the tapped button's window
   * token.
   */
  private void doneEditBody(View v){
	  try {
		  mBodyView.setVisibility(View.VISIBLE);

		  mBodyText.setVisibility(View.GONE);

		  editNoteButton.setVisibility(View.VISIBLE);
		  doneButton.setVisibility(View.GONE);
		  doneTitleButton.setVisibility(View.GONE);
		  hideKeyBoard(v);
	  }catch (Exception e){
		  Log.e(TAG, "doneEditBody = "+e.toString());
	  }
  }


  /**
   * Registers every view listener inside one try, so an exception part-way skips the remaining
   * registrations and is only logged.
   */
  private void setupButtons(){
	  try {

		  mBodyText.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  mBodyText.setCursorVisible(true);
			  }
		  });

		  // Treats the keyboard as open when the root view's height exceeds the visible frame's
		  // height by more than 500 pixels. Example: root 2000 and a visible frame 1100 tall give
		  // 900, so the editing button set is shown. Nothing here switches back; doneEditBody does
		  // that.
		  mBodyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			  @Override
			  public void onGlobalLayout() {
				  Rect r = new Rect();
				  mBodyText.getWindowVisibleDisplayFrame(r);
				  int screenHeight = mBodyText.getRootView().getHeight();

// r.bottom is the position above soft keypad or device button.
// if keypad is shown, the r.bottom is smaller than that before.
				  int keypadHeight = screenHeight - (r.bottom - r.top);
				  if (keypadHeight > 500) {
					  // keyboard is opened
					  editNoteButton.setVisibility(View.INVISIBLE);
					  doneTitleButton.setVisibility(View.GONE);
					  doneButton.setVisibility(View.VISIBLE);
				  }
			  }
		  });

		  // A tap opens the editor unless the touch turned into a drag (see MAX_CLICK_COUNT).
		  mBodyView.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  Log.d(TAG, "mBodyView: setOnClickListener");
				  if(clickCount < MAX_CLICK_COUNT) {
					  editBody();
				  }
			  }});

		  // Lets the read-only body scroll when the text is longer than the view.
		  mBodyView.setMovementMethod(new ScrollingMovementMethod());

		  // Returning true consumes the long press, so nothing else acts on it.
		  mBodyView.setOnLongClickListener(new View.OnLongClickListener() {
			  public boolean onLongClick(View v) {
				  Log.d(TAG, "mBodyView: setOnLongClickListener");
				  return true;
			  }
		  });

		  // Returning false on every event lets the click listener and the scrolling movement
		  // method still receive the touch.
		  mBodyView.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {

				  Log.d(TAG,"clickcount :"+clickCount);
				  Log.d(TAG,"action :"+event.getAction());
				  if(event.getAction() == MotionEvent.ACTION_DOWN) {
					  clickCount = 0;
					  return false;
				  } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					  clickCount++;
				  }

				  return false;
			  }
		  });

		  mTitleText.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  Log.d(TAG, "mTitleText: setOnClickListener");
				  editTitle();
			  }});

		  // Opens the priority dialog with the current priority as its "position" argument;
		  // commitAllowingStateLoss lets it be added even after state was saved. The choice comes
		  // back through priorityChanged.
		  priorityButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  CommonUtils.firebaseEvent(CommonUtils.PRIORITY_BUTTON_CLICKED_NOTE, NoteEdit.this);
				  FragmentManager fm = getSupportFragmentManager();
				  PriorityPicker priorityPicker = new PriorityPicker();
				  Bundle args = new Bundle();
				  args.putInt("position",priority);
				  priorityPicker.setArguments(args);
				  fm.beginTransaction().add(priorityPicker, "alert_dialog_radio").commitAllowingStateLoss();
			  }
		  });

		  // A blank body together with a blank or "<Untitled>" title asks before saving. Both save
		  // paths only set mPressedSave and finish, leaving the write to onPause; cancelling goes
		  // through onBackPressed and its confirm logic.
		  confirmButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  String body = mBodyText.getText().toString();
				  String title = mTitleText.getText().toString();
				  if(TextUtils.isEmpty(body.trim()) && (TextUtils.isEmpty(title.trim()) || title.equals("<Untitled>"))){
					  final AlertDialog errorDialog = new AlertDialog.Builder(NoteEdit.this)
							  .setIcon(android.R.drawable.ic_dialog_alert)
							  .setTitle("Save empty note")
							  .setMessage("Are you sure you want save empty note?")
							  .setPositiveButton("Save", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
									  mPressedSave = true;
									  finish();
								  }
							  })
							  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
									  mPressedSave = false;
									  onBackPressed();
								  }
							  })
							  .create();

					  // Dialogs in this class are shown only while the activity is neither
					  // finishing nor destroyed.
					  runOnUiThread(() -> {
						  if(isActivityValid()) {
							  errorDialog.show();
						  }
					  });
				  }
				  else {
					  mPressedSave = true;
					  finish();
				  }
			  }
		  });

		  doneButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  doneEditBody(v);
			  }
		  });

		  doneTitleButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  doneEditTitle(v);
			  }
		  });

		  editNoteButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {

				  editBody();
			  }
		  });

		  // The back arrow follows the same path as the system back key.
		  backButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {

				  showConfirmChangesDialog();
			  }
		  });
		  cancelButton.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  cancelNote();
			  }
		  });
		  // Deletion re-reads the row from the provider, so the trash copy holds the stored
		  // values, not unsaved edits.
		  deleteButton.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  CommonUtils.firebaseEvent(CommonUtils.DELETE_BUTTON_CLICKED_NOTE, NoteEdit.this);
				  deleteNote(deleteButton.getContext(), mUri);
			  }
		  });
		  sendButton.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  CommonUtils.firebaseEvent(CommonUtils.SEND_BUTTON_CLICKED_NOTE, NoteEdit.this);
				  sendNote();
			  }
		  });

		  // Printing is started only while the activity is not finishing.
		  printButton.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  if(!isFinishing()) {
					  printNote();
				  }
			  }
		  });

		  // A new picker is built on each tap and kept in colorDlg so onPause can dismiss it; the
		  // chosen index arrives in colorChanged.
		  colorButton.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  colorDlg = new ColorPicker(NoteEdit.this, NoteEdit.this, 0);
				  if(isActivityValid()) {
					  colorDlg.show();
				  }
				  CommonUtils.firebaseEvent(CommonUtils.COLOR_BUTTON_CLICKED_NOTE, NoteEdit.this);
			  }
		  });

			  // Toggles read-aloud: an empty body does nothing, speech in progress is stopped, and
			  // otherwise the body is queued for speaking.
			  listenButton.setOnClickListener(new View.OnClickListener(){

				  @Override
				  public void onClick(View v) {
					  String text = mBodyText.getText().toString();
					  if (text.length() == 0)
						  return;

					  if(tts != null && tts.isSpeaking()) {
						  setListenButton(false);
						  tts.stop();
						  return;
					  }

					  CommonUtils.firebaseEvent(CommonUtils.READOUT_BUTTON_CLICKED_NOTE, NoteEdit.this);
					  setListenButton(true);
					  int textLength = 2000;

					  // Speak the text in chunks of up to 2000 characters, cut at the last space;
					  // the cut-off words are carried over to the next chunk.
					  HashMap<String, String> params = new HashMap<String, String>();
					  params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
					  String parts = null;
					  // Example with 4100 characters: the first 2000-character chunk is spoken up
					  // to its last space and the word fragment after it is carried over. The next
					  // full chunk is spoken as carry plus its text up to its own last space. The
					  // final 100-character chunk is spoken as carry plus all of it, and the carry
					  // is cleared.
					  for (int i = 0; i < text.length(); i += textLength) {
						  String textToSpeak =  text.substring(i, Math.min(text.length(), i + textLength));

						  if(textToSpeak.length() == textLength){
							  int lastIndex = textToSpeak.lastIndexOf(' ');
							  if(lastIndex > -1) {
								  String rest = textToSpeak.substring(lastIndex + 1);
								  if (parts != null) {
									  textToSpeak = parts + textToSpeak.substring(0, lastIndex);
								  } else {
									  textToSpeak = textToSpeak.substring(0, lastIndex);
								  }
								  parts = rest;
							  } else {
								  // A full chunk with no space is spoken whole after any carried
								  // fragment, and the carry is dropped.
								  if(parts != null) {
									  textToSpeak = parts + textToSpeak;
									  parts = null;
								  }
							  }
						  } else {
							  if(parts != null) {
								  textToSpeak = parts + textToSpeak;
							  }
							  parts = null;
						  }
						  // QUEUE_ADD appends each chunk after whatever is already queued, so the
						  // chunks play in order.
						  tts.speak(textToSpeak, TextToSpeech.QUEUE_ADD, params);
					  }

					  // A carry remains only when the text length is an exact multiple of 2000 and
					  // the last chunk contained a space; it is spoken without utterance
					  // parameters.
					  if(parts != null){
						  tts.speak(parts, TextToSpeech.QUEUE_ADD, null);
					  }

				  }});
          
          // The mic is wired only when some installed activity handles speech recognition;
          // otherwise the button is hidden.
          if (isVoiceRecognitionSupported()) {
          micButton.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				  mTracker.send(new HitBuilders.EventBuilder()
						  .setCategory("Action")
						  .setAction("Dictate")
						  .build());
				  mPressedDictate = true;
				  // The caret offset is captured before leaving for the recognizer so the result
				  // can be inserted there.
				  bodyTextPos = mBodyText.getSelectionStart();
				  final AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				  audioService.playSoundEffect(AudioManager.FX_KEY_CLICK, 15f);

				  ItemVoiceEditor.startVoiceEditor((Activity) v.getContext(), VOICE_RECOGNITION_REQUEST_CODE);
				  CommonUtils.firebaseEvent(CommonUtils.DICTATE_BUTTON_CLICKED_NOTE, NoteEdit.this);
			  }

          });
          } else {
        	  micButton.setVisibility(View.GONE);
          }
	  } catch(Exception e) {
		  Log.e(TAG, "setupButtons = "+e.toString());
	  }	  
  }


  /**
   * True when at least one activity resolves the ACTION_RECOGNIZE_SPEECH intent.
   */
  public boolean isVoiceRecognitionSupported() {
    final PackageManager packageManager = this.getPackageManager();
    final List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(
        RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    if (activities.size() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Clearing after super discards whatever the framework stored, so the bundle carries only
   * FROM_BACKGROUND. The current editor values go into the static mModifiedNote, which the next
   * onResume applies once in place of the stored row. The title is taken from the title editor.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
	  outState.clear();
    try{
        Log.d(TAG,"called onSaveInstanceState");

        ContentValues values = new ContentValues();
        values.put("body", mBodyText.getText().toString());
        values.put("title", mTitleEdit.getText().toString());
        values.put("color", color);
        values.put("priority", priority);
        values.put("type", 0);

        mModifiedNote = Note.fromContentValues(values);
        outState.putBoolean(FROM_BACKGROUND, true);
    } catch(Exception e) {
        Log.e(TAG,"called onSaveInstanceState "+e.toString());
    }
  }
  
  /* This callback happens when we are returning to this activity
   * (after the user has pressed back in another activity, such as Preferences).
   */
  @Override
  protected void onResume() {
    // Applies display preferences, loads the note (or the pending snapshot) into the views, sets
    // up speech and the caret, and ends in edit mode with the keyboard hidden. Every step is
    // inside one try, so an exception skips the rest and is only logged.
    super.onResume();
    try {

        // These flags describe one visit to another screen and are reset on each return.
        mPressedSend = false;
        mPressedDictate = false;
        mAdClicked = false;

        if (mUri != null) {

            boolean autoSave = preferences.getBoolean("autoSave", true);

            // With auto-save on, onPause saves anyway, so the explicit save and cancel buttons are
            // hidden.
            if (autoSave) {
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
            }

          // The textSize preference is stored as a string; a non-numeric value throws and ends
          // this method early.
          float fontSize = Float.valueOf(preferences.getString("textSize", "16"));
          mBodyText.setTextSize(fontSize);
          mBodyView.setTextSize(fontSize);

          Typeface tf = Util.getTypeFace(getBaseContext().getAssets(), preferences.getString("fontType", "DEFAULT"));

          mBodyText.setTypeface(tf);
          mBodyView.setTypeface(tf);
          mTitleText.setTypeface(tf);
          mTitleEdit.setTypeface(tf);
            String curColor = preferences.getString("backColor", "#FFFFFF");
            String tbColor = preferences.getString("toolbarColor", "NORMAL");
            // Color.parseColor throws on a malformed backColor value, which also ends this method.
            mBodyText.setBackgroundColor(Color.parseColor(curColor));
            mBodyView.setBackgroundColor(Color.parseColor(curColor));
            mBodyView.setTextColor(Color.parseColor("#000000"));
            mToolBar.setBackgroundResource(Util.getToolBarColor(tbColor, false));

            Note curNote = null;
            Cursor cursor = getContentResolver().query(mUri, NoteEdit.PROJECTION, null, null, null);
            curNote = Note.fromCursor(cursor);
            if (cursor != null) {
		        cursor.close();
		    }
            if(curNote != null){
              // Only the first resume for this note sets the baseline; later resumes keep it, so
              // change detection compares against the note as first opened.
              if(mOriginalNote == null){
              	mOriginalNote = curNote;
              }
              	// A pending snapshot wins over the stored row and is used once, then cleared.
              	if(mModifiedNote != null){
					if (mModifiedNote.getBody() != null) {
						mBodyView.setText(mModifiedNote.getBody());
						mBodyText.setTextKeepState(mModifiedNote.getBody());
					}
					mTitleText.setText(mModifiedNote.getTitle());
					priority = mModifiedNote.getPriority();
					color = mModifiedNote.getColor();
					mModifiedNote = null;
              }
              else {


				  if (curNote.getBody() != null) {
					  mBodyView.setText(curNote.getBody());
					  mBodyText.setTextKeepState(curNote.getBody());
				  }
				  mTitleText.setText(curNote.getTitle());
				  priority = curNote.getPriority();
                  color = curNote.getColor();

			  }

                linkifyText();
                // The note's own color, when set, overrides the background preference.
                if (color != null && !color.equals("UNKNOWN")) {
            		mBodyView.setBackgroundColor(Util.getColor(color,"#FFFFFF"));
            		mBodyText.setBackgroundColor(Util.getColor(color,"#FFFFFF"));
            	} else {
            		mBodyView.setBackgroundColor(Util.getColor(curColor,"#FFFFFF"));
            		mBodyText.setBackgroundColor(Util.getColor(curColor,"#FFFFFF"));
            	}

        	// A priority past the end of the icon array shows icon 0.
        	if (priority <= Note.priority_icons.length - 1)
        		priorityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Note.priority_icons[priority]), null, null);
        	else
        		priorityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Note.priority_icons[0]), null, null);

            String nTitle = mTitleText.getText().toString();
            
            // A title that is blank or contains the platform untitled string counts as no title,
            // so saveNote will derive one from the body.
            if(nTitle.contains(getResources().getString(android.R.string.untitled)) || nTitle.trim().length() == 0)
            	mHasTitle = false;
            else
            	mHasTitle = true;
            // Setting the editor text fires the title watcher, which keeps mHasTitle true.
            if(mHasTitle){
            	mTitleEdit.setText(nTitle);
            }
            

            }
          mBodyView.setVisibility(View.VISIBLE);
          mBodyText.setVisibility(View.GONE);
            
          setTTSPrefs();
          // curNote may be null if the row is gone; getLastCursorLocationForNote catches and logs
          // that.
          getLastCursorLocationForNote(curNote);
          // Runs last so the caret is placed after the body text and the remembered position are
          // both loaded.
          openEditMode();
                        
        }
    } catch(Exception e) {
        Log.e(TAG, "onResume = "+e.toString());
    }
  }
  
  /**
   * Shows the body editor with the same caret rules as editBody, but hides the keyboard instead of
   * showing it.
   */
  private void openEditMode(){
	  try {
		  mBodyView.setVisibility(View.GONE);
		  mBodyText.setVisibility(View.VISIBLE);
          
          int cursorLocation = Integer.parseInt(preferences.getString("getPossition", "0"));
          int textLength = mBodyText.getText().length();

          if (cursorLocation == 1) mBodyText.setSelection(0);
          else if (cursorLocation == 0)
          {
              if (lastPosition <= textLength)
                  mBodyText.setSelection(lastPosition);
              else mBodyText.setSelection(textLength);
          }
          else
              mBodyText.setSelection(textLength);
          
          hideKeyBoard(mBodyText);
	  } catch (Exception e) {
		  Log.e("Exception"," openEditMode="+e.getMessage());
	  }
  }

  /**
   * Returns the layout line containing the selection start, or -1 when there is no selection; if
   * the editor has no layout yet, the exception is caught and -1 is returned.
   */
  public int getCurrentCursorLine(EditText editText) {

	  try {
		  int selectionStart = Selection.getSelectionStart(editText.getText());
		  Layout layout = editText.getLayout();

		  if (selectionStart != -1) {
			  return layout.getLineForOffset(selectionStart);
		  }
		  return -1;
	  } catch (Exception e)
	  {
		  Log.e("Exception"," getCurrentCursorLine="+e.getMessage());
		  return -1;
	  }
	}
  
  @Override
  protected void onStart() {
	  super.onStart();
	  // Runs before onResume and returns the body to read-only mode with the keyboard hidden;
	  // onResume then calls openEditMode.
	  doneButton.performClick();
  }
  
  /**
   * Records the caret, dismisses an open color dialog, and saves when auto-save is on or save was
   * pressed.
   */
  @Override
  protected void onPause() {
    super.onPause();
    
    try {
      setLastCursorLocation();
      if (colorDlg != null) {
    	  colorDlg.dismiss();
      }

      boolean autoSave = preferences.getBoolean("autoSave", true); 
      if (autoSave || mPressedSave) {
          saveNote();
      }    
    } catch (Exception e) {
    	Log.e(TAG, "onPause = "+e.toString());
    }
  }

  /**
   * Speech is stopped and the listener detached on every destroy; the static notes are cleared
   * only when finishing, so a recreated instance can still reuse them.
   */
  @Override
  public void onDestroy() {
	  try {
		  Log.e("onDestroy123","true");
		  clearTextSelection();
			if (tts != null) {
				tts.stop();
				tts.setOnUtteranceCompletedListener(null);
			}
			if(isFinishing()){
				destroyTTS();
			}
		} catch (Exception e) {
			Log.e(TAG, "onDestroy = "+e.toString());
		}
	  super.onDestroy();
  }
  
  /**
   * Deletes the row and returns true only for a note created in this session whose body is blank
   * and which has no real title; otherwise returns false and changes nothing.
   */
  private boolean deleteNoteIfCreatedEmpty(){
	  try {
		  int size = mBodyText.getText().toString().trim().length();

		  String noteTitle = mTitleText.getText().toString();
		  boolean hasTitle = false;

		  // hasTitle is true only when the title is neither blank nor the platform untitled string.
		  if(noteTitle.equals(getString(android.R.string.untitled)) || noteTitle.trim().length() == 0){
		  	hasTitle = false;
		  } else{
		  	hasTitle = true;
		  }

		  // Cancelling the result tells the caller that no note was created.
		  if ((mState == STATE_INSERT) && size == 0 && !hasTitle) {
			  	setResult(RESULT_CANCELED);
		    	deleteNote();
		    	return true;
		  }
	  } catch (Exception e) {
		  Log.e(TAG, "deleteNoteIfCreatedEmpty = "+e.toString());
	  }
	 return false; 
  }
  
  /**
   * Starts from a copy of mOriginalNote's values, so saving before onResume set the baseline
   * throws and is only logged. The result then overwrites title, priority, body, type and color,
   * updates the row, and syncs it to Firestore when title or body has text.
   */
  private void saveNote(){
	  if (mUri != null) {
	  try {
		  String curColor = preferences.getString("backColor", "#FFFFFF");
		  String body = mBodyText.getText().toString();

		  ContentValues values = new ContentValues(mOriginalNote.getContentValues());
		  // The id is removed so the update does not write the key column.
		  if (values.containsKey("_id")) {
			  values.remove("_id");
		  }

		  String titleStr = "";
		  String[] titlePath;
		  // The derived title is the body text before the first newline or period. If split
		  // returns no parts, as for a body of only periods and newlines such as ".", the platform
		  // untitled string is used.
		  if (!mHasTitle) {
			  titlePath = body.split("[\n\\.]");
			  if (titlePath.length > 0)
				  titleStr = titlePath[0];
			  else
				  titleStr = getString(android.R.string.untitled);

			  // Long titles are cut to 50 characters and then back to the last space. Example: a
			  // 60-character first line whose 50-character prefix has its last space at index 44
			  // becomes 44 characters.
			  if (titleStr.length() > 50) {
				  titleStr = titleStr.substring(0, 50);
				  int tmplastSpace = titleStr.lastIndexOf(' ');
				  if (tmplastSpace > 0) {
					  titleStr = titleStr.substring(0, tmplastSpace);
				  }
			  }

		  } else {
			  titleStr = mTitleText.getText().toString();
		  }

		  if (!mPressedDelete) {
			  HashMap<String, Object> props = new HashMap<String, Object>();
			  if (mState == STATE_INSERT) {
				  if (priority != 0)
					  props.put("priority", priority);
				  if (!color.equals("UNKNOWN"))
					  props.put("color", color);
				  // Logged on every save made in insert state, including repeated pauses.
				  CommonUtils.firebaseEvent(CommonUtils.CREATE_NOTE, this);
			  } else {
				  int tempPrio = values.getAsInteger("priority");
				  if (tempPrio != priority)
					  props.put("priority", priority);
				  if (!color.equals(values.getAsString("color"))) {
					  props.put("color", color);
				  }
			  }
		  }



		  values.put("title", titleStr.trim());
		  values.put("priority", priority);
		  values.put("body", body);
		  try {
			  values.put("type", 0);
		  } catch (Exception e) {
			  Log.e("Exception ", "Type not added=====" + e.toString());
		  }

		  // An unset color is resolved to the current background preference at save time, so the
		  // note keeps that color if the preference changes later.
		  if (color != null && !color.equals("UNKNOWN")) {
			  values.put("color", color);
		  } else {
			  values.put("color", curColor);
		  }

		  getContentResolver().update(mUri, values, null, null);

		  // Notes whose title and body are both blank are updated locally but not synced to
		  // Firestore.
		  if (!TextUtils.isEmpty(titleStr.trim()) || !TextUtils.isEmpty(body.trim())) {
			  FirestoreManager.saveNote(this, mUri);
		  }

		  // The edited event is logged only when the activity was opened with the edit action, not
		  // with view.
		  if(Intent.ACTION_EDIT.equals(getIntent().getAction())) {
			  CommonUtils.firebaseEvent(CommonUtils.Note_Edited, this);
		  }
	  } catch (Exception e) {
		  Log.e(TAG, "saveNote Exception = "+e.toString());
	  }
	  }
  }
  
  /**
   * Compares the displayed title, color, body and priority with the baseline. Any exception during
   * the comparison, such as a null baseline field, leaves the result false, so the note is treated
   * as unchanged.
   */
  private boolean hasTheNoteModified(){
	  boolean modified = false;
	  String body;
	  String titleStr;
	  try {
		  body = mBodyText.getText().toString();
		  titleStr = mTitleText.getText().toString();
	  } catch(Exception e) {
		  Log.e(TAG, "deleteNoteIfCreatedEmpty = "+e.toString());
		  return modified;
	  }
	  try {
		  if( mOriginalNote.getTitle().compareTo(titleStr) !=0 ||
				  mOriginalNote.getColor().compareTo(color) != 0 ||
				  mOriginalNote.getBody().compareTo(body) != 0 ||
				  mOriginalNote.getPriority() != priority) {
			  modified = true;
		  }
	  } catch(Exception e) {
	  }
	  
	  return modified;
  }
  /**
   * Records the caret first, then deleteNoteIfCreatedEmpty runs and short-circuits the check, so a
   * blank new note is deleted silently. The prompt appears only when the note changed, auto-save
   * is off and save was not pressed; otherwise back proceeds directly.
   */
  private void showConfirmChangesDialog(){
	  try {
        setLastCursorLocation();
        boolean autoSave = preferences.getBoolean("autoSave", true);
        if (!deleteNoteIfCreatedEmpty() && hasTheNoteModified() && !autoSave && !mPressedSave) {
            final AlertDialog confirmDialog = new AlertDialog.Builder(NoteEdit.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Save changes")
                    .setMessage("Are you sure you want continue without saving?")
                    .setPositiveButton("Save and Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveNote();
                            // Calling super directly skips this class's onBackPressed, which would
                            // open this dialog again.
                            NoteEdit.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        // Discarding leaves edits unsaved, because with auto-save off and save not
                        // pressed onPause skips saveNote; a note created in this session is
                        // deleted.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mState == STATE_INSERT) {
                                setResult(RESULT_CANCELED);
                                deleteNote();
                            }
                            NoteEdit.super.onBackPressed();
                        }
                    })
                    .create();

            runOnUiThread(() -> {
                if(isActivityValid()) {
					confirmDialog.show();
                }
            });
        } else{
        	super.onBackPressed();
        }
	  }catch (Exception e){
	  	Log.e(TAG, "showConfirmChangesDialog = "+e.toString());
	  }
  }
	  
  /**
   * Stores the caret only when getPossition is "0", the mode that restores it; any exception is
   * swallowed.
   */
  private void setLastCursorLocation(){
	  try {

		  	int cursorLocation = Integer.parseInt(preferences.getString("getPossition", "0"));
			Log.e("getPossition", "="+cursorLocation);
			if (cursorLocation == 0)
				setLastCursorLocationForNote();
	  } catch (Exception e) {
	  }
  }

	/**
	 * All back navigation goes through the unsaved-changes check.
	 */
	@Override
	public void onBackPressed() {
		try {
			showConfirmChangesDialog();
		} catch (Exception e) {
			Log.e(TAG, "showConfirmChangesDialog = "+e.toString());
		}
	}

	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = super.onCreateOptionsMenu(menu);
    try {
        // Revert and delete are offered only when an existing note was opened.
        if (mState == STATE_EDIT) {
          menu.add(0, REVERT_ID, 0, R.string.menu_revert)
        		 .setIcon(android.R.drawable.ic_menu_revert);
              
          menu.add(0, DELETE_ID, 0, R.string.menu_delete)
        		 .setIcon(android.R.drawable.ic_menu_delete);
        }
        menu.add(0, SEND_ID, 0, R.string.menu_send)
	    	.setIcon(android.R.drawable.ic_menu_send);
        
        menu.add(0, PREFS_ID, 0, R.string.menu_prefs)
			.setIcon(android.R.drawable.ic_menu_preferences);
    } catch(Exception e) {
    	Log.e(TAG, "onCreateOptionsMenu = "+e.toString());
    }

    
    return result;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final Intent intent;

    switch (item.getItemId()) {
      case REVERT_ID:
          // Revert restores only the body from the baseline; title, color and priority keep their
          // current values.
          mBodyText.setTextKeepState(mOriginalNote.getBody());
        
        return true;
      case DELETE_ID:
          
    	  deleteNote(this, mUri);
          return true;
      case SEND_ID:
    	sendNote();
        return true;
      case PREFS_ID:
      	intent = new Intent(this, Preferences.class);
    	startActivity(intent);
    	return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * In edit state the baseline values are written back and mUri is cleared so the following
   * saveNote in onPause does nothing. In insert state the new row is deleted, which also clears
   * mUri.
   */
  private final void cancelNote() {
	  try {
		  	
		    if (mUri != null) {
		      if (mState == STATE_EDIT) {

		        // Put the original note text back into the database
		          ContentValues values = mOriginalNote.getContentValues();
		        getContentResolver().update(mUri, values, null, null);
				mUri = null;
		      } else if (mState == STATE_INSERT) {
		        // We inserted an empty note, make sure to delete it
		        deleteNote();
		      }
		    }
		    setResult(RESULT_CANCELED);
		    finish();	  
	  }catch (Exception e){
		  Log.e(TAG, "cancelNote = "+e.toString());
	  }
  }
  
  /**
   * Clearing mUri makes later saveNote and cancel calls skip the removed row.
   */
  private final void deleteNote() {
	  try {
		  
		  if (mUri != null) {
	        getContentResolver().delete(mUri, null, null);
			mUri = null;
	      }
	  }catch (Exception e){
		  Log.e(TAG, "cancelNote = "+e.toString());
	  }
  }
  
  /**
   * Reads the row's fields before deleting it. With confirmation on, confirming removes the saved
   * cursor entry, copies the row to trash, deletes it locally and in Firestore, marks
   * mPressedDelete and finishes. With confirmation off the same steps run at once, except that the
   * cursor entry is kept.
   */
  private void deleteNote(final Context context, final Uri notesUri){
	  Cursor cursor = null;
	  try {

		// Without a URI there is nothing to delete, so the screen simply closes.
		if(notesUri == null){
			finish();
			return;
		}

		if(context == null){
			Log.w("deleteNote", "context is null");
		}

	  	cursor = context.getContentResolver().query(notesUri,
                  PROJECTION,
                  null,           // No selection clause.
                  null,           // No selection arguments.
                  null);
          String oId = Note.fromCursor(cursor).getContentValues().getAsString("_id");
          
    	Note dNote = Note.fromCursor(cursor);

	  	if(cursor != null){
	  		cursor.close();
	  	}

        String title = dNote.getContentValues().getAsString("title");
        String dNoteBody = dNote.getContentValues().getAsString("body");
        String color = dNote.getContentValues().getAsString("color");
        String priority = dNote.getContentValues().getAsString("priority");
        Long createdTime = dNote.getContentValues().getAsLong("created");

		boolean deleteConfirmation =
				preferences.getBoolean("deleteConfirmation", true);

		// Confirmation is on unless the deleteConfirmation preference is false.
		if(deleteConfirmation) {
			final AlertDialog errorDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_delete)
					.setMessage(R.string.delete_confirmation)
					.setPositiveButton(R.string.dialog_delete_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeLastCursorLocationForNote(notesUri);
							saveToDB(title, dNoteBody, color, priority, createdTime);
							getContentResolver().delete(notesUri, null, null);

							FirestoreManager.deleteNote(context, oId + "");

							mPressedDelete = true;
							finish();
						}
					})
					.setNegativeButton(R.string.dialog_cancel, null)
					.create();
			runOnUiThread(() -> {
				if(isActivityValid()) {
					errorDialog.show();
				}
			});
		} else {
			saveToDB(title, dNoteBody, color, priority, createdTime);
			FirestoreManager.deleteNote(context, oId);
			getContentResolver().delete(notesUri, null, null);

			finish();
		}
	  } catch (Exception e){
		  Log.e(TAG, "deleteNote = "+e.toString());
	  }	  
  }
  
  /**
   * Inserts one row into the trash table with the deletion time set to now and the original
   * creation time kept. Any failure is only logged, so the caller goes on to delete the note even
   * if this copy was not written.
   */
  private void saveToDB(String title, String body, String color, String priority, Long createdTimestamp){
	  try {
		  NoteTrashSQLiteDBHelper trashDb;
		  SQLiteDatabase trashDBWrite;

		  trashDb = new NoteTrashSQLiteDBHelper(this);
		  trashDBWrite = trashDb.getWritableDatabase();
        
        ContentValues recycleEntry = new ContentValues();

        recycleEntry.put("title", title);
        recycleEntry.put("delete_timestamp", System.currentTimeMillis());
        recycleEntry.put("create_timestamp", createdTimestamp);
        recycleEntry.put("body", body);
        recycleEntry.put("priority", priority);
        recycleEntry.put("color", color);
        recycleEntry.put("type", 0);

        trashDBWrite.insert("trash", null, recycleEntry);
        trashDb.close();
	  } catch(Exception e){
		  Log.e(TAG, "saveToDB = "+e.toString());
	  }
  }

	/**
	 * Adds each view's left offset while walking up the parents until the parent is the root view,
	 * giving the view's x position relative to the root.
	 */
	private int getRelativeLeft(View myView) {
    try {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	    } catch(Exception e) {
	    Log.e(TAG, "getRelativeLeft = "+e.toString());
	    	return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	    }
	}
  
  

  /**
   * Builds a note from the current editor values rather than the stored row, so unsaved edits are
   * sent; mPressedSend is reset in onResume.
   */
  private void sendNote()
  {
  	  try {
  		  
  		mPressedSend = true;

  		  ContentValues values = new ContentValues();
          values.put("body", mBodyText.getText().toString());
          values.put("title", mTitleEdit.getText().toString());
          values.put("color", color);
          values.put("priority", priority);
          values.put("type", 0);
          Note sendNote = Note.fromContentValues(values);
          Util.checkAndSendEmail(this, sendNote, getResources(), preferences);
  	  }catch(Exception e) {
  		  Log.e(TAG, "sendNote = "+e.toString());
  	  }
  }
  
  /**
   * Names the job after the app's name plus " Note" and creates a print adapter from the loaded
   * page; the job is started only while the activity is not finishing.
   */
  private void createWebPrintJob(WebView webView) {
	  
	  try {
	     // Get a PrintManager instance
	     PrintManager printManager = (PrintManager)getBaseContext().getSystemService(Context.PRINT_SERVICE);
			 String jobName = getString(R.string.app_name) + " Note";
	
			 // Get a print adapter instance
			 PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
	
			 if (!isFinishing())
				 // Create a print job with name and adapter instance
				 printManager.print(jobName, printAdapter,
						 new PrintAttributes.Builder().build());
	  } catch (Exception e) {
		  Log.e("createWebPrintJob", " = "+e.toString());
	  }		
}
  
  
  /**
   * Turns each "\n" or "\r\n" into a single break tag and a null input into an empty string.
   * Example: "a\r\nb\nc" becomes "a<br>b<br>c"; a lone "\r" is left as is.
   */
  public static String replaceNewlinesWithBreaks(String str) {
	     if (str != null) {
	         return str.replaceAll("(?:\n|\r\n)", "<br>");
	     } else {
	         return "";
	     }
  }

  /**
   * Loads an HTML page built from the note into an off-screen WebView; the print job is created in
   * onPageFinished, once the content has loaded.
   */
  private void printNote() {
	  try {
		  if(!isFinishing()) {
			 WebView mWebView = new WebView(this);
	         mWebView.setWebViewClient(new WebViewClient() {
	
	             public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                 return false;
	             }
	
	             public void onPageFinished(WebView view, String url) {
	            	 createWebPrintJob(view);
	             }
	         });
	         
	         // Title and body are HTML-escaped before the break tags are added, so the tags
	         // themselves are not escaped.
	         String htmlDocument = "<html><head><style>body {\n" + 
	         		"font: 12pt Arial, Georgia, \"Times New Roman\", Times, serif;\n" + 
	         		"line-height: 1.3;\n" + 
	         		"background: #fff !important;\n" + 
	         		"color: #000;\n" + 
	         		"}h1 {\n" + 
	         		"font-size: 16pt;\n" + 
	         		"}\n" + 
	         		"</style></head><body><h1>" + TextUtils.htmlEncode(mTitleEdit.getText().toString())+"</h1>"+" "+ replaceNewlinesWithBreaks(TextUtils.htmlEncode(mBodyText.getText().toString())) + "</body></html>";

	         mWebView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
		  }
	  } catch (Exception e) {
		  Log.d(TAG, "Exception="+e.toString());
      }
}

  /**
   * Clamps the picked index into Note.ColorStr: past the end becomes the last entry and a negative
   * index the first. The body background is updated at once, and the stored color string is what
   * saveNote later writes.
   */
  @Override
  public void colorChanged(int color) {
	  try {
		 if(color >= Note.ColorStr.length)
			color = Note.ColorStr.length-1;
		 else if(color < 0)
			color = 0;
		 int colr = Color.parseColor(Note.ColorStr[color]);
		 mBodyText.setBackgroundColor(colr);
          mBodyView.setBackgroundColor(colr);
		 this.color = Note.ColorStr[color];
	  } catch (Exception e) {
		  Log.e(TAG, "colorChanged = "+e.toString());
	  }
  }

  /**
   * Only updates the field and the button icon; the new priority is written when saveNote runs.
   */
  @Override
  public void priorityChanged(int position) {
	  try {
		 priority = position;
		 priorityButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Note.priority_icons[priority]), null, null);
	  } catch (Exception e) {
		  Log.e(TAG, "priorityChanged = "+e.toString());
	  }
  }
  
  /**
   * Switches the listen button between its mute label and icon while speaking and its listen label
   * and icon otherwise.
   */
  private void setListenButton(boolean on){
	  try {
		  if(on) {
			listenButton.setText(R.string.dialog_mute);
			Drawable top = getBaseContext().getResources().getDrawable(R.drawable.mute);
		    listenButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		  } else {
			listenButton.setText(R.string.dialog_listen);
			Drawable top = getBaseContext().getResources().getDrawable(R.drawable.hear);
		    listenButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		  }
	  } catch (Exception e) {
		  Log.e(TAG, "setListenButton = "+e.toString());
	  }
  }
  
  /**
   * Uses the application's shared speech engine when it reports one available: registers this
   * activity for completion events, applies pitch and speed from preferences, and sets the button
   * to match current speech. Without an engine the listen button is hidden.
   */
  private void setTTSPrefs(){
	  try {
		   NotepadApp appInstance = (NotepadApp)getApplicationContext();
			if(appInstance.isTtsAvailable()) {
				tts = appInstance.getTts();
				tts.setOnUtteranceCompletedListener(this);
				
				float pitch = Float.valueOf(preferences.getString("pitchRate", "1.0"));
			    float speed = Float.valueOf(preferences.getString("speechSpeed", "1.0"));
			    			    
			    tts.setPitch(pitch);
			    tts.setSpeechRate(speed);
          
				setListenButton(tts.isSpeaking());
				listenButton.setVisibility(View.VISIBLE);
			} else {
				listenButton.setVisibility(View.GONE);
			}
	  } catch(Exception e) {
		  Log.e(TAG, "setTTSPrefs = "+e.toString());
	  }
  }

	/**
	 * Clears the auto-link mask, then adds link spans to the editor by preference: web and email,
	 * phone, or both; with both preferences off no links are added.
	 */
	private void linkifyText(){
		try {
			mBodyText.setAutoLinkMask(0);
			if(hyperLinkWeb && hyperLinkPhone) {
				Linkify.addLinks(mBodyText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			} else if (hyperLinkPhone) {
				Linkify.addLinks(mBodyText, Linkify.PHONE_NUMBERS);
			} else if (hyperLinkWeb) {
				Linkify.addLinks(mBodyText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			}
		} catch(Exception e) {
			Log.e(TAG, "linkifyText = "+e.toString());
		}
	}


  /**
   * Null checks are needed because onDestroy runs even when onCreate finished before the views
   * were bound.
   */
  private void clearTextSelection(){
	  try {
    	if(mBodyText != null){
			mBodyText.clearFocus();
			if(mBodyText.getText() != null)
    			mBodyText.setSelection(0);
		}
		if(mTitleEdit != null){
			mTitleEdit.clearFocus();
			if(mTitleEdit.getText() != null)
    			mTitleEdit.setSelection(0);
		}
	  } catch (Exception e) {
		  Log.e(TAG,"clearTextSelection = "+e.toString());
	  }
   }
  
  private void createAd(){
	  try {
		  createGoogleAd();  
	  } catch(Exception e) {
		  Log.e(TAG, "createAd = "+e.toString());
	  }
  }
  
  private void createGoogleAd(){
	  try {
		  // Loads a banner into the google_ad container using the high eCPM floor.
		  Admob.loadBanner(Admob.ECPM_FLOOR_HIGH, googleads_layout, this);
	  } catch(Exception e) {
		  Log.e(TAG, "createGoogleAd = "+e.toString());
	  }
  }

	/**
	 * The speech engine may call this off the main thread, so the button reset is posted to the UI
	 * thread and skipped if the activity is going away.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		try {
			Log.d(TAG, "Utterance Completed");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isActivityValid()) {
						return;
					}
					setListenButton(false);
				}
			});
		}catch (Exception e){
			Log.e(TAG, "priorityChanged = "+e.toString());
		}

	}

	/**
	 * True while the activity is neither finishing nor destroyed; checked before showing dialogs
	 * and starting action modes.
	 */
	private boolean isActivityValid() {
		return !isFinishing() && !isDestroyed();
	}

	/**
	 * Returns null instead of starting an action mode, such as the text selection toolbar, once
	 * the activity is finishing or destroyed.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		if(!isActivityValid()) {
			return null;
		}
		return super.startActionMode(callback);
	}
}
