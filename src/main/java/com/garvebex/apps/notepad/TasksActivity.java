/*
 * Edits one task list stored as a single note row through the content provider, whose body is a
 * Gson-serialised map holding the list id and name plus two JSON-string arrays of pending and
 * completed tasks. onResume loads or creates the row and parses the body into tasksMap, and
 * setListWithTask decodes both arrays and binds them to two RecyclerViews. Every edit (adding from
 * the bottom sheet, completing, restoring, deleting, changing sub-tasks, undo) rewrites the
 * affected array in tasksMap and re-serialises it. It then passes the text to saveNote, which
 * updates the row, syncs it through FirestoreManager and calls onResume again to rebuild the
 * screen, so mUri, mOriginalTask and tasksMap must be loaded before any save. The new-task sheet
 * also offers dictation through a speech recognizer activity and read-aloud through the
 * application's shared TextToSpeech engine.
 */
package com.garvebex.apps.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.reflect.TypeToken;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.garvebex.apps.notepad.Task.TaskDetail_Activity;
import com.garvebex.apps.notepad.adapters.CompleteTaskRecyclerViewAdapter;
import com.garvebex.apps.notepad.adapters.TaskRecyclerViewAdapter;
import com.garvebex.apps.notepad.firebase.FirestoreManager;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;
import com.garvebex.apps.notepad.utils.Admob;
import com.garvebex.apps.notepad.utils.CommonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the colour picker, priority picker, click and utterance-completion callbacks so that
 * each dialog and the speech engine report straight back to this activity's fields.
 */
public class TasksActivity extends AppCompatActivity implements ColorPicker.OnColorChangedListener,
        View.OnClickListener, PriorityPicker.PriorityChangeListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Serves as the log tag and as the key that PixConfig turns into the analytics screen name.
     */
    private final static String TAG = "TasksActivity";

    /**
     * Passed to ItemVoiceEditor.startVoiceEditor and matched in onActivityResult to route
     * recognizer results to onVoiceActivityResult; 100 and 200 are the other request codes handled
     * there.
     */
    private final static int VOICE_RECOGNITION_REQUEST_CODE = 1002;

    /**
     * Target of dictation: the sheet field that was last clicked, whose selection start the mic
     * button records and whose text onVoiceActivityResult rewrites.
     */
    private EditText mBodyText;
    private RecyclerView mCompleteRecyclerView;

    /**
     * Keeps the sheet's listen button so onUtteranceCompleted, which receives no view, can reset
     * its icon.
     */
    ImageView listenButtonGlob;

    private TextView txtCompleteTask;
    ImageView imgBack;
    private ImageView imgNoTask;
    private View viewSeparator;
    ImageView imgMore;
    ImageView imgEdit;
    EditText edtListTitle;
    private TextView txtListTitle;
    private TextView fabTask;
    private RecyclerView mRecyclerView;
    private LinearLayout llNoTask;
    private LinearLayout llTask;
    private LinearLayout mToolBar;
    private ConstraintLayout mainContext;
    /**
     * Decoded note body with keys list_id, list_name, created_date, list_tasks and complete_tasks;
     * the two task values are JSON text produced by gson.toJson, so readers decode them again from
     * toString().
     */
    HashMap<String, Object> tasksMap = null;
    /**
     * Pending tasks, each a map with m_id, detail, task, timestamp and sub_tasks as written by
     * createJsonForTask; replaced by setListWithTask on each rebuild.
     */
    ArrayList<HashMap<String, Object>> tasksLists = new ArrayList<>();
    /**
     * Completed tasks, same shape as pending ones; re-decoded from tasksMap by setListWithTask and
     * checkCompleteView.
     */
    ArrayList<HashMap<String, Object>> completedTasksLists = new ArrayList<>();
    TaskRecyclerViewAdapter adapter;
    CompleteTaskRecyclerViewAdapter completeTaskAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The note as first loaded; its id and content values are the base of every save, it is set
     * only while null, and onStop clears it after deleting an empty list.
     */
    public Note mOriginalTask;
    private TextToSpeech tts;
    private SharedPreferences preferences;
    private ArrayList<Fragment> mNumOfTabs;
    /**
     * Index into Note.priority_icons, read from the note in onResume and replaced by
     * priorityChanged; written to the row by saveNote.
     */
    private int priority = 0;
    /**
     * "UNKNOWN" marks that no colour is set; saveNote then stores backColor instead.
     */
    private String color = "UNKNOWN";

    private ColorPicker colorDlg;

    private Button priorityButton;
    private Button deleteButton;
    private Button sendButton;
    private Button colorButton;

    private Gson gson = new Gson();
    /**
     * Due date of the task being drafted in the sheet; null means no date, which createJsonForTask
     * saves as timestamp 0.
     */
    private Calendar cal = null;

    /**
     * URI of this list's row; set in onResume from the inserted or loaded note's id and required
     * by saveNote, which does nothing while it is null.
     */
    private Uri mUri;

    private Tracker mTracker;

    private RelativeLayout googleads_layout;

    private int currentListID = 0;
    /**
     * Whether the completed-task list is shown; flipped by completeListShow.
     */
    private boolean isExpandedCompleteTask = false;
    /**
     * 0 keeps stored order, 1 sorts pending tasks by timestamp, newest first; persisted under the
     * "sortTask" preference.
     */
    int sortOrder = 0;
    /**
     * Name of the first pending task; saveNote uses it as the title when the user leaves the title
     * blank or untitled.
     */
    String taskFirst = "";

    /**
     * Columns read back for Note.fromCursor in every query of this class.
     */
    private final static String[] PROJECTION = new String[] {
            "_id", "created", "title", "body", "color", "priority", "type"
    };

    /**
     * Cursor position in mBodyText captured when dictation starts; -1 means none yet and
     * onVoiceActivityResult clamps it to 0.
     */
    private int bodyTextPos = -1;

    private boolean upgradedApp = false;
    /**
     * True while the title field is being edited; the edit icon shows a tick in this mode.
     */
    boolean isEditMode = false;
    /**
     * Set by onBackPressed so that saveNote finishes the activity instead of re-running onResume,
     * and may delete an empty list first.
     */
    boolean isFromBack = false;
    /**
     * Set after a task is added so the onResume call made by saveNote re-queries the existing row;
     * cleared each time the new-task sheet opens.
     */
    boolean isFromCreateTask = false;
    /**
     * Set when dictation starts so the onResume that follows the recognizer screen re-queries the
     * existing row instead of inserting another.
     */
    boolean isFromMic = false;

    /**
     * Background colour from preferences, default white; must be a string Color.parseColor
     * accepts, and is also the fallback colour saved with the row.
     */
    String backColor;
    String toolbarColor;
    String strMsg = "";

    /**
     * initViews reads backColor and toolbarColor, so setValue must run first, and setClicks needs
     * the views found by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window rather than resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_tasks);
        setValue();
        initViews();
        setClicks();


    }

    /**
     * Loads the preferences that almost every other method reads, sends an analytics screen view
     * and reads the two colour preferences; a failure here is only logged.
     */
    private void setValue() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            mTracker = ((NotepadApp) getApplication()).getDefaultTracker();
            String screenID = PixConfig.getScreenID(getBaseContext(), TAG);
            mTracker.setScreenName(screenID);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // A stored value that Color.parseColor cannot read makes initViews throw at the
            // background step and skip the rest of its setup.
            backColor = preferences.getString("backColor", "#FFFFFF");
            toolbarColor = preferences.getString("toolbarColor", "NORMAL");
        } catch (Exception e) {
            Log.e("generatePDF null", "==" + e.toString());
        }
    }

    private void initViews() {
        try {
            imgMore = findViewById(R.id.imgMore);
            imgBack = findViewById(R.id.imgBack);
            imgEdit = findViewById(R.id.imgEdit);
            txtCompleteTask = findViewById(R.id.txtCompleteTask);
            txtListTitle = findViewById(R.id.txtListTitle);
            fabTask = findViewById(R.id.fabTask);
            mRecyclerView = findViewById(R.id.rvTask);
            mCompleteRecyclerView = findViewById(R.id.rvTaskComplete);
            edtListTitle = findViewById(R.id.edtNewListName);
            imgNoTask = findViewById(R.id.imgNoTask);
            viewSeparator = findViewById(R.id.viewSaperator);
            llNoTask = findViewById(R.id.llNoTask);
            mainContext = findViewById(R.id.mainContext);
            priorityButton = findViewById(R.id.priority);
            deleteButton = findViewById(R.id.delete);
            sendButton = findViewById(R.id.send);
            colorButton = findViewById(R.id.color);
            llTask = findViewById(R.id.llTask);
            // Both lists use vertical linear layouts; setHasFixedSize tells RecyclerView that
            // content changes do not change its own size.
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            mToolBar = findViewById(R.id.toolbar);

            LinearLayoutManager completeLayoutManager = new LinearLayoutManager(this);
            mCompleteRecyclerView.setLayoutManager(completeLayoutManager);
            mCompleteRecyclerView.setHasFixedSize(true);
            // Preference colour applies first; onResume replaces it with the note's own colour
            // when one is set.
            mainContext.setBackgroundColor(Color.parseColor(backColor));
            mToolBar.setBackgroundResource(Util.getToolBarColor(toolbarColor, false));

            // The ad container must be found before showBannerAd, which either fills or hides it.
            googleads_layout = findViewById(R.id.google_ad);
            showBannerAd();
        } catch (Exception e) {
            Log.e("initViews", "==" + e.toString());
        }

    }

    /**
     * Routes every button to onClick(View), which dispatches by view id, and adds the title
     * field's text and touch handling.
     */
    private void setClicks() {
        try {
            imgEdit.setOnClickListener(this);
            imgMore.setOnClickListener(this);
            fabTask.setOnClickListener(this);
            llTask.setOnClickListener(this);
            txtCompleteTask.setOnClickListener(this);
            imgBack.setOnClickListener(this);
            edtListTitle.setOnClickListener(this);
            priorityButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            colorButton.setOnClickListener(this);
            imgNoTask.setOnClickListener(this);
            edtListTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.equals("")) {
                        imgEdit.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // On finger lift the title field enters edit mode with the cursor at the end and the
            // keyboard shown; returning true consumes every touch, so the field's own touch
            // handling does not run and cursor placement happens here.
            edtListTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {


                        try {

                            edtListTitle.setSelection(edtListTitle.getText().length());
                            edtListTitle.setCursorVisible(true);
                            isEditMode = true;
                            imgEdit.setImageResource(R.drawable.ic_tick);
                            showKeyboard(edtListTitle);
                        } catch (Exception e) {
                            Log.e("edtListTitle setClicks", "==" + e.toString());
                        }

                    }
                    return true;
                } // end onTouch
            }); // end setOnTouchListener

        } catch (Exception e) {
            Log.e("setClicks", "==" + e.toString());
        }

    }

    /**
     * Re-reads the row at mUri so the latest saved body is used, and passes that body, the
     * serialised task map, to Util.generatePDF under the name "Test".
     */
    private void sendNote() {
        try {
            if (mUri != null) {
                Cursor c = getContentResolver().query(mUri, PROJECTION, null, null, null);

                Note newNote = Note.fromCursor(c);
                if (c != null)
                    c.close();

                Util.generatePDF(TasksActivity.this, "Test", newNote.getBody());
            }
        } catch (Exception e) {
            Log.e("generatePDF null", "==" + e.toString());
        }
    }

    /**
     * Chooses where the note comes from, loads it, and rebuilds tasksMap and both lists; saveNote
     * calls this directly after each save, so it runs far more often than the lifecycle alone
     * would call it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sortOrder = preferences.getInt("sortTask", 0);
            Cursor c = null;
            // After a task is created or dictation returns, the row already exists at mUri, so it
            // is only re-queried.
            if (isFromCreateTask) {
                c = getContentResolver().query(mUri, PROJECTION, null, null, null);
            } else if (isFromMic) {
                c = getContentResolver().query(mUri, PROJECTION, null, null, null);
            } else {
                if (mOriginalTask != null) {
                    c = getContentResolver().query(mUri, PROJECTION, null, null, null);
                } else if (getIntent().hasExtra("fromEdit")) {
                    mUri = getIntent().getData();
                    c = getContentResolver().query(getIntent().getData(), PROJECTION, null, null, null);
                } else {
                    // Any other first visit inserts a new row with type 1, which marks it as a
                    // task list, into the intent's data URI and reads it back.
                    ContentValues values = new ContentValues();
                    values.put("type", 1);
                    mUri = getContentResolver().insert(getIntent().getData(), values);
                    c = getContentResolver().query(mUri, PROJECTION, null, null, null);
                }
            }

            // Note.fromCursor reads whichever cursor was chosen; the cursor is closed straight
            // after.
            Note newNote = Note.fromCursor(c);
            if (c != null)
                c.close();
            if (newNote != null) {
                // Only the first load becomes mOriginalTask, so later reloads do not replace the
                // base used by saveNote.
                if (mOriginalTask == null)
                    mOriginalTask = newNote;
                try {
                    String noteId = newNote.getId();

                    // Rebuilding mUri from the id makes later queries and updates target this row
                    // whatever URI it was reached by.
                    mUri = Note.CONTENT_URI.buildUpon().appendPath(noteId).build();
                    // The title is copied into the field only for an opened list and only when it
                    // is not the platform's "untitled" string.
                    if (getIntent().hasExtra("fromEdit") && !newNote.getTitle().equalsIgnoreCase(getString(android.R.string.untitled)))
                        edtListTitle.setText("" + newNote.getTitle());

                    // Colour comes from mOriginalTask; UNKNOWN leaves the preference background in
                    // place.
                    color = mOriginalTask.getColor();
                    Log.e("color", "" + color);
                    if (!color.equals("UNKNOWN")) {

                        mainContext.setBackgroundColor(Color.parseColor(color));
                    }
                    priority = newNote.getPriority();
                    priorityButton.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(Note.priority_icons[priority]), null, null);
                } catch (Exception e) {
                    Log.e("onResume", " = " + e.toString());
                }
            }
            if (mOriginalTask != null) {
                txtListTitle.setText("" + newNote.getTitle());

                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();

                // An empty body means a new list, so the map is seeded with null task arrays and
                // setListWithTask skips both decodes.
                if (TextUtils.isEmpty(newNote.getBody())) {
                    //first time
                    tasksMap = new HashMap<>();
                    tasksMap.put("list_id", newNote.getId());
                    tasksMap.put("list_name", newNote.getTitle());
                    tasksMap.put("created_date", "");
                    tasksMap.put("list_tasks", null);
                    tasksMap.put("complete_tasks", null);

                } else {
                    try {
                        // Otherwise the body is parsed; if parsing fails tasksMap keeps whatever
                        // it held before.
                        tasksMap = gson.fromJson(newNote.getBody(), type);
                    } catch (Exception e) {
                        Log.e("Exception", " =" + e.toString());
                    }
                }
                Log.e("tasksMap", " =" + tasksMap.toString());

                // Rebuilds both lists in the current order without writing the preference.
                sortTask(sortOrder, false);
            }

            // A blank title opens edit mode with the keyboard so the user names the list;
            // otherwise the keyboard is hidden and the edit icon shown.
            if (TextUtils.isEmpty(edtListTitle.getText().toString().trim())) {
                edtListTitle.setSelection(edtListTitle.getText().length());
                edtListTitle.setCursorVisible(true);
                isEditMode = true;
                imgEdit.setImageResource(R.drawable.ic_tick);
                showKeyboard(edtListTitle);
            } else {
                imgEdit.setVisibility(View.VISIBLE);
                edtListTitle.setCursorVisible(false);
                hideKeyBoard(edtListTitle);
            }

        } catch (Exception e) {
            Log.e("onResume", "==" + e.toString());
        }

    }

    /**
     * Dispatches clicks by view id; the add button, the empty-state image and the task area all
     * open the new-task sheet.
     */
    @Override
    public void onClick(View v) {
        // Tapping the title enters edit mode; the touch listener shows the keyboard.
        if (v.getId() == R.id.edtNewListName) {
            try {

                edtListTitle.setSelection(edtListTitle.getText().length());
                edtListTitle.setCursorVisible(true);
                isEditMode = true;
                imgEdit.setImageResource(R.drawable.ic_tick);
            } catch (Exception e) {
                Log.e("onClick", "==" + e.toString());
            }
        } else if (v.getId() == R.id.imgEdit) {
            listNameClicked();
        } else if (v.getId() == R.id.color) {
            colorClicked(v);
        } else if (v.getId() == R.id.send) {
            sendNote();
        } else if (v.getId() == R.id.priority) {
            clickPriority();
        } else if (v.getId() == R.id.delete) {
            deleteTaskAlert();
        } else if (v.getId() == R.id.imgBack) {
            onBackPressed();
        } else if (v.getId() == R.id.imgMore) {
            openMoreDialog();
        } else if (v.getId() == R.id.fabTask || v.getId() == R.id.imgNoTask || v.getId() == R.id.llTask) {
            openNewTaskDialog();
        } else if (v.getId() == R.id.txtCompleteTask) {
            completeListShow();
        }
    }

    /**
     * Toggles title edit mode; leaving it only hides the keyboard and logs an event, while the
     * title itself is read from edtListTitle by saveNote on the next save.
     */
    private void listNameClicked() {
        try {
            if (!isEditMode) {
                isEditMode = true;
                edtListTitle.setCursorVisible(true);
                edtListTitle.setSelection(edtListTitle.getText().length());
                imgEdit.setImageResource(R.drawable.ic_tick);
                showKeyboard(edtListTitle);
            } else {
                isEditMode = false;
                edtListTitle.setCursorVisible(false);
                imgEdit.setImageResource(R.drawable.edit_note);
                hideKeyBoard(edtListTitle);

                // The "fromEdit" extra decides whether the event counts as editing an existing
                // list or creating a new one.
                if (getIntent().hasExtra("fromEdit"))
                    CommonUtils.firebaseEvent(CommonUtils.TaskList_Edited, TasksActivity.this);
                else
                    CommonUtils.firebaseEvent(CommonUtils.TaskList_Created, TasksActivity.this);
            }

        } catch (Exception e) {
            Log.e("listNameClicked", "==" + e.toString());
        }
    }

    /**
     * Opens ColorPicker with this activity as listener; the choice arrives in colorChanged.
     */
    private void colorClicked(View v) {
        try {
            colorDlg = new ColorPicker(this, this, 0);
            colorDlg.show();
        } catch (Exception e) {
            Log.e("colorClicked", "==" + e.toString());
        }
    }

    /**
     * Shows PriorityPicker with the current priority under "position"; the choice arrives in
     * priorityChanged.
     */
    private void clickPriority() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            PriorityPicker dialog = new PriorityPicker();
            Bundle bundle = new Bundle();
            bundle.putInt("position", priority);
            dialog.setArguments(bundle);

            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved.
            manager.beginTransaction().add(dialog, "alert_dialog_radio").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("clickPriority", "==" + e.toString());
        }

    }

    /**
     * Builds the bottom sheet for a new task: name and optional detail fields, an optional due
     * date, dictation and read-aloud; saving hands the fields to createJsonForTask.
     */
    private void openNewTaskDialog() {
        try {
            // Clears the previous draft's date and the create flag so each sheet starts without a
            // due date.
            this.cal = null;
            isFromCreateTask = false;
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
            View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dialog_new_task, null);
            final EditText edtTaskName = sheetView.findViewById(R.id.edtTaskName);
            final EditText edtTaskDetail = sheetView.findViewById(R.id.edtTaskDetail);
            showKeyboard(edtTaskName);
            final TextView txtTaskSave = sheetView.findViewById(R.id.txtTaskSave);
            final TextView txtTaskDate = sheetView.findViewById(R.id.txtTaskDate);
            ImageView imgCalendar = sheetView.findViewById(R.id.imgCalender);
            ImageView imgDetail = sheetView.findViewById(R.id.imgDetail);
            ImageView imgCross = sheetView.findViewById(R.id.imgCross);
            final LinearLayout llTaskDate = sheetView.findViewById(R.id.llTaskDate);
            ImageView micButton = sheetView.findViewById(R.id.mic);
            final ImageView listenButton = sheetView.findViewById(R.id.listen);
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.show();
            // Saving starts disabled; the two text watchers below enable it once either field has
            // text.
            txtTaskSave.setEnabled(false);

            // mBodyText follows whichever field of the sheet was last clicked. Dictation inserts
            // into that field.
            if (mBodyText == null)
                mBodyText = new EditText(this);
            mBodyText = edtTaskName;
            edtTaskName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBodyText = edtTaskName;
                }
            });
            edtTaskDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        mBodyText = edtTaskDetail;
                    } catch (Exception e) {
                        Log.e("edtTaskDetail", " setOnClickListener==" + e.toString());
                    }
                }
            });
            // Reveals the detail field, focuses it and makes it the dictation target.
            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        edtTaskDetail.setVisibility(View.VISIBLE);
                        edtTaskDetail.requestFocus();
                        mBodyText = edtTaskDetail;
                    } catch (Exception e) {
                        Log.e("imgDetail", " setOnClickListener==" + e.toString());
                    }
                }
            });

            // Each tap starts from the current date; createDatePicker seeds its dialog from cal
            // and writes the chosen day back into it.
            imgCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        cal = Calendar.getInstance();
                        createDatePicker(llTaskDate, txtTaskDate, cal).show();
                    } catch (Exception e) {
                        Log.e("imgCalendar", " setOnClickListener==" + e.toString());
                    }
                }
            });
            txtTaskSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Saves when either field has text, as the button's enabling does.
                        if (!TextUtils.isEmpty(edtTaskName.getText().toString().trim())
                                || !TextUtils.isEmpty(edtTaskDetail.getText().toString().trim())) {
                            // The sheet is closed and the keyboard hidden before
                            // createJsonForTask, whose save re-runs onResume and rebuilds the
                            // lists.
                            bottomSheetDialog.cancel();
                            CommonUtils.hideKeyboard(TasksActivity.this);
                            CommonUtils.firebaseEvent(CommonUtils.Task_Created, TasksActivity.this);
                            createJsonForTask(edtTaskName.getText().toString(), edtTaskDetail.getText().toString(), cal);

                            // Keeps the keyboard hidden when the activity window regains focus.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } else {
                            Toast.makeText(getApplicationContext(), "Task does not contain any value.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("micButton", " setOnClickListener==" + e.toString());
                    }
                }
            });
            // Removing the date clears cal so the task saves with timestamp 0.
            imgCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cal = null;
                    llTaskDate.setVisibility(View.GONE);
                }
            });
            // Applies the shared speech engine's settings and shows the listen button only when
            // the engine is available.
            setTTSPrefs(listenButton);

            // Enables saving when either field has text; for example, clearing the name while the
            // detail holds "x" keeps the button enabled, and alpha 0.5 marks it disabled.
            edtTaskName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (s.length() > 0) {
                            txtTaskSave.setEnabled(true);
                            txtTaskSave.setAlpha(1.0f);
                        } else {
                            if (!TextUtils.isEmpty(edtTaskDetail.getText().toString())) {
                                txtTaskSave.setEnabled(true);
                                txtTaskSave.setAlpha(1.0f);
                            } else {
                                txtTaskSave.setEnabled(false);
                                txtTaskSave.setAlpha(0.5f);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("micButton", " setOnClickListener==" + e.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Mirror of the name watcher, checking the name field when the detail becomes empty.
            edtTaskDetail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (s.length() > 0) {
                            txtTaskSave.setEnabled(true);
                            txtTaskSave.setAlpha(1.0f);
                        } else {
                            if (!TextUtils.isEmpty(edtTaskName.getText().toString())) {
                                txtTaskSave.setEnabled(true);
                                txtTaskSave.setAlpha(1.0f);
                            } else {
                                txtTaskSave.setEnabled(false);
                                txtTaskSave.setAlpha(0.5f);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("micButton", " setOnClickListener==" + e.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Dictation is offered only when some activity handles speech recognition; otherwise
            // the mic is hidden.
            if (isVoiceRecognitionSupported()) {
                micButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            isFromMic = true;
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Dictate").build());
                            // The cursor position is recorded now because onVoiceActivityResult
                            // inserts the recognised text there after the recognizer screen
                            // closes.
                            bodyTextPos = mBodyText.getSelectionStart();
                            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 15f);
                            ItemVoiceEditor.startVoiceEditor((Activity) v.getContext(), VOICE_RECOGNITION_REQUEST_CODE);
                            CommonUtils.firebaseEvent(CommonUtils.DICTATE_BUTTON_CLICKED_NOTE, TasksActivity.this);
                        } catch (Exception e) {
                            Log.e("micButton", " setOnClickListener==" + e.toString());
                        }
                    }
                });
            } else {
                try {
                    micButton.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.e("micButton", " setOnClickListener==" + e.toString());
                }
            }

            // Toggles read-aloud: a tap while speaking stops the engine; otherwise the name
            // followed directly by the detail, with no separator, is queued in chunks.
            listenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        listenButtonGlob = listenButton;
                        String data = edtTaskName.getText().toString() + edtTaskDetail.getText().toString();
                        if (data.length() != 0) {
                            if (tts != null && tts.isSpeaking()) {
                                setListenButton(false, listenButton);
                                tts.stop();
                                return;
                            }
                            CommonUtils.firebaseEvent(CommonUtils.READOUT_BUTTON_CLICKED_NOTE, TasksActivity.this);
                            setListenButton(true, listenButton);
                            // Text is queued in pieces of at most 2000 characters with QUEUE_ADD
                            // so they play one after another.
                            int MAX_CHAR_SIZE = 2000;
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Carries the utterance id that the completion callback reports, which
                            // resets the button icon.
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

                            String lastSubstr = null;
                            int index = 0;

                            while(index < data.length()) {
                                String substr = data.substring(index, Math.min(data.length(), index + MAX_CHAR_SIZE));
                                // A full-size piece is cut at its last space and the word fragment
                                // after it is carried into the next piece; for 4500 characters
                                // with spaces at 1990 and 3995 the pieces are 0–1990, then the 9
                                // carried characters plus 2000–3995, then the 4 carried characters
                                // plus 4000–4500.
                                if (substr.length() == MAX_CHAR_SIZE) {
                                    // if there is still a space, we break between words
                                    int lastSpace = substr.lastIndexOf(' ');
                                    if (lastSpace > -1) {
                                        String rest = substr.substring(lastSpace + 1);
                                        substr = substr.substring(0, lastSpace);
                                        if (lastSubstr != null) {
                                            substr = lastSubstr + substr;
                                        }
                                        lastSubstr = rest;
                                    } else {
                                        if (lastSubstr != null) {
                                            substr = lastSubstr + substr;
                                        }
                                        lastSubstr = null;
                                    }
                                } else {
                                    if (lastSubstr != null) {
                                        substr = lastSubstr + substr;
                                    }
                                    lastSubstr = null;
                                }
                                tts.speak(substr, TextToSpeech.QUEUE_ADD, params);
                                // index always advances by the full chunk size; the part cut off
                                // at the space travels in lastSubstr instead.
                                index += MAX_CHAR_SIZE;
                            }

                            // A fragment is left over only when the final piece was full-size; it
                            // is queued without params, so it carries no utterance id.
                            if (lastSubstr != null) {
                                tts.speak(lastSubstr, TextToSpeech.QUEUE_ADD, null);
                            }
                        }

                    } catch (Exception e) {
                        Log.e("listenButton", " setOnClickListener==" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("openNewTaskDialog", " ==" + e.toString());
        }

    }

    /**
     * Uses the application's TextToSpeech engine when it reports itself available, registers this
     * activity for completion callbacks and applies pitch and speed from preferences, which are
     * stored as strings defaulting to "1.0".
     */
    private void setTTSPrefs(ImageView listenButton) {
        try {
            NotepadApp app = (NotepadApp) getApplicationContext();

            if (app.isTtsAvailable()) {

                tts = app.getTts();
                tts.setOnUtteranceCompletedListener(this);

                float pitchRate = Float.valueOf(preferences.getString("pitchRate", "1.0"));
                float speechSpeed = Float.valueOf(preferences.getString("speechSpeed", "1.0"));

                tts.setPitch(pitchRate);
                tts.setSpeechRate(speechSpeed);
                // The engine is shared, so it may still be speaking from earlier and the icon
                // reflects that.
                setListenButton(tts.isSpeaking(), listenButton);
                listenButton.setVisibility(View.VISIBLE);
            } else {
                listenButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("setTTSPrefs", "==" + e.toString());
        }


    }

    /**
     * Shows the mute icon while speech plays, meaning a tap stops it, and the hear icon otherwise.
     */
    private void setListenButton(boolean speaking, ImageView listenButton) {
        try {
            if (speaking) {
                listenButton.setImageResource(R.drawable.mute);
            } else {
                listenButton.setImageResource(R.drawable.hear);
            }
        } catch (Exception e) {
            Log.e("priorityChanged", "==" + e.toString());
        }
    }

    /**
     * Returns true when at least one activity resolves ACTION_RECOGNIZE_SPEECH, and false when
     * none does or the query throws.
     */
    public boolean isVoiceRecognitionSupported() {
        boolean returnValue = false;
        try {

            PackageManager pm = this.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() != 0) {
                returnValue = true;
            }
        } catch (Exception e) {
            Log.e("isVoiceRecognitionSupported", "==" + e.toString());
        }
        return returnValue;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (VOICE_RECOGNITION_REQUEST_CODE):
                onVoiceActivityResult(resultCode, data);
                break;

            // 100 is the code used when either list opens TaskDetail_Activity.
            case (100):
                try {
                    // The "undo" extra is the mark that the snackbar's Undo applies, and the "msg"
                    // extra is the snackbar text. The snackbar is shown only when the "undo" extra
                    // is non-empty.
                    if (data != null && data.hasExtra("undo") && !TextUtils.isEmpty(data.getStringExtra("undo")))
                        undo(data.getStringExtra("undo"), data.getStringExtra("msg"), data.getStringExtra("indexData"));
                } catch (Exception w) {
                }

                break;
            case (200):
                try {
                    // Result code and data are not checked for 200; the UltimateNotepad folder
                    // under Downloads is created if missing and Util.fileName inside it is deleted
                    // if present.
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "UltimateNotepad/"); //folder name
                    if (!folder.exists() && folder.mkdir()) {
                        Log.e("Create Directory", "Main Directory Created : " + folder);
                    }

                    String path = folder.getPath() + "/" + Util.fileName;
                    File file = new File(path);

                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception w) {
                }
                break;

            default:
                Log.w(TAG, "Unknown onActivityResult requestCode: " + requestCode);
        }
    }

    /*
     * Voice recognition
     */
    private final void onVoiceActivityResult(int resultCode, final Intent data) {
        // Only a successful recognition is used; cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {

            try {
                // ItemVoiceEditor shows the recognition candidates, and the tapped row's text is
                // inserted into mBodyText.
                ItemVoiceEditor.startSelectionDialog(this, data, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        TextView tv = (TextView) view;
                        String content = mBodyText.getText().toString();
                        String newTxt = tv.getText().toString();
                        boolean isLineBreak = preferences.getBoolean("lineBreak", false);    // Auto line break flag
                        boolean isWordBreak = preferences.getBoolean("wordBreak", false);    // Auto word break flag
                        int afterCursorPos = bodyTextPos;

                        // The separator after the inserted text is a newline when the lineBreak
                        // preference is on and a space otherwise.
                        String lineBreak = "";
                        if (isLineBreak) {
                            lineBreak = "\n";
                        } else {
                            lineBreak = " ";
                        }

                        if (newTxt.length() > 0) {
                            if (isWordBreak) {
                                // With wordBreak on, each space in the recognised text becomes a
                                // newline, putting every word on its own line.
                                newTxt = newTxt.replace(" ", "\n");
                            }
                        }

                        // Whitespace-only results leave the text unchanged.
                        if (newTxt.trim().length() > 0) {
                            if (bodyTextPos < 0) {
                                bodyTextPos = 0;
                            }
                            // Inserts at the recorded cursor; for "buy milk" with position 4,
                            // "fresh" and a space separator, the text becomes "buy fresh milk".
                            if (bodyTextPos < content.length()) {
                                content = content.substring(0, bodyTextPos) + newTxt + lineBreak +
                                        content.substring(bodyTextPos);
                            } else {
                                // A position at or past the end appends instead.
                                content = content + newTxt + lineBreak;
                            }
                            // The + 1 accounts for the one-character separator; in the example
                            // this is 4 + 5 + 1 = 10.
                            afterCursorPos = bodyTextPos + newTxt.length() + 1;

                        }

                        if (content != null) {
                            mBodyText.setTextKeepState(content);
                        }
                        // When text remains after that point the cursor goes just after the
                        // inserted words (9 in the example); otherwise it goes to the end.
                        if (content.length() > afterCursorPos) {
                            mBodyText.setSelection(bodyTextPos + newTxt.length());
                        } else {
                            mBodyText.setSelection(content.length());
                        }
                    }
                });
            } catch (Exception e) {
            }

        }
    } // end onVoiceActivityResult


    /**
     * Builds a date dialog seeded from the cal field, which the calendar icon sets to now just
     * before calling; choosing a day writes it into cal at midnight and shows the date row.
     */
    private DatePickerDialog createDatePicker(final LinearLayout llTaskDate, final TextView txtTaskDate, Calendar calendar) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE, dayOfMonth);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.MILLISECOND, 0);
                llTaskDate.setVisibility(View.VISIBLE);
                // Dividing by 1000 gives seconds, the unit createJsonForTask stores in
                // "timestamp".
                txtTaskDate.setText("" + CommonUtils.getDate(cal.getTimeInMillis() / 1000));
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Dialog, listener, year, month, day);

        // Cancel clears cal so the task saves with no date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    cal = null;

                }


            }
        });
        return datePickerDialog;
    }

    /**
     * Opens the options sheet: sort by stored order or by date, rename the list, delete the list,
     * or delete all completed tasks.
     */
    private void openMoreDialog() {
        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dialog_more, null);
            TextView tv_MyOrder = sheetView.findViewById(R.id.tv_MyOrder);
            TextView tv_Date = sheetView.findViewById(R.id.tv_Date);
            TextView tv_rename = sheetView.findViewById(R.id.tv_rename);
            TextView tv_delete_list = sheetView.findViewById(R.id.tv_delete_list);
            TextView tv_delete_all_completed_task = sheetView.findViewById(R.id.tv_delete_all_completed_task);
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.show();
            // The tick shows the stored sort order when the sheet opens.
            sortOrder = preferences.getInt("sortTask", 0);
            if (sortOrder == 0) {
                tv_MyOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                tv_Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                tv_Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                tv_MyOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tv_MyOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        tv_MyOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        tv_Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // Passing true saves the chosen order to preferences as well as
                        // re-sorting.
                        sortTask(0, true);
                    } catch (Exception e) {
                        Log.e("tv_MyOrder.setOnCli", "==" + e.toString());
                    }
                }
            });
            tv_Date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        tv_Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                        tv_MyOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        sortTask(1, true);
                    } catch (Exception e) {
                        Log.e("tv_Date.setOnCli", "==" + e.toString());
                    }
                }
            });
            // Rename focuses the title field, forces the keyboard and closes the sheet; edit mode
            // itself is entered through the field's touch or click handling.
            tv_rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        edtListTitle.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        bottomSheetDialog.cancel();
                    } catch (Exception e) {
                        Log.e("tv_rename.setOnCli", "==" + e.toString());
                    }
                }
            });
            tv_delete_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        deleteTaskAlert();
                        bottomSheetDialog.cancel();
                    } catch (Exception e) {
                        bottomSheetDialog.cancel();
                        Log.e("tv_delete_list.setOnCli", "==" + e.toString());
                    }
                }
            });
            // Deleting completed tasks is disabled while there are none.
            if (completedTasksLists.size() == 0) {
                tv_delete_all_completed_task.setEnabled(false);
                tv_delete_all_completed_task.setAlpha(0.5f);
            }
            tv_delete_all_completed_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        deleteCompletedTaskAlert();
                        bottomSheetDialog.cancel();
                    } catch (Exception e) {
                        bottomSheetDialog.cancel();
                        Log.e("tv_delete_list.setOnCli", "==" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("onBackPressed", "==" + e.toString());
        }
    }

    /**
     * Records the order and rebuilds both lists; only user choices from the sheet persist it.
     */
    private void sortTask(int orderBy, boolean isFromClick) {
        try {
            sortOrder = orderBy;
            setListWithTask(sortOrder);
            if (isFromClick)
                saveSortOrder();
        } catch (Exception e) {
            Log.e("tv_delete_list.setOnCli", "==" + e.toString());
        }
    }

    private void saveSortOrder() {
        try {
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt("sortTask", sortOrder);
            // commit writes the preference synchronously before returning.
            ed.commit();

        } catch (Exception e) {
            Log.e("saveSortOrder", "==" + e.toString());
        }
    }

    /**
     * Asks for confirmation before deleteCompletedTask empties the completed list.
     */
    private void deleteCompletedTaskAlert() {
        try {
            new AlertDialog.Builder(TasksActivity.this)
                    .setTitle(getResources().getString(R.string.delete_completed_task))
                    .setMessage(getResources().getString(R.string.delete_completed_task_msg))
                    .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCompletedTask();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })

                    .create()
                    .show();
        } catch (Exception e) {
            Log.e("delete", " CompletedTaskAlert==" + e.toString());
        }
    }

    /**
     * Asks for confirmation, then deletes the whole list by the original note's id; the dialog is
     * dismissed even if deletion throws.
     */
    private void deleteTaskAlert() {
        try {
            new AlertDialog.Builder(TasksActivity.this)
                    .setTitle(getResources().getString(R.string.delete_list_title))
                    .setMessage(getResources().getString(R.string.delete_list_msg))
                    .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                deleteTask(mOriginalTask.getId());
                                dialog.dismiss();
                            } catch (Exception e) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })

                    .create()
                    .show();
        } catch (Exception e) {
            Log.e("deleteTaskAlert", "==" + e.toString());
        }
    }

    /**
     * Decodes both task arrays from tasksMap, sorts pending tasks when asked, binds fresh adapters
     * whose callbacks edit the lists and save, and shows the empty-state view when both lists are
     * empty.
     */
    private void setListWithTask(int orderBy) {
        try {

            // Completed tasks are decoded first so the header count and visibility are set before
            // pending tasks are bound.
            if (tasksMap.get("complete_tasks") != null) {
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                completedTasksLists = gson.fromJson(tasksMap.get("complete_tasks").toString(), type);
                checkCompleteView();
                txtCompleteTask.setText(getString(R.string.completed_task) + " (" + completedTasksLists.size() + ")");
                setCompleteTaskList();
            } else {
                // With no completed array, visibility is computed from the current list before it
                // is reset to empty.
                checkCompleteView();
                completedTasksLists = new ArrayList<>();
            }

            if (tasksMap.get("list_tasks") != null) {
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                tasksLists = gson.fromJson(tasksMap.get("list_tasks").toString(), type);
                completedTasksLists = gson.fromJson(tasksMap.get("complete_tasks").toString(), type);
                // The first pending task is taken before sorting, so in stored order it is the
                // most recently added one.
                if (tasksLists.size() > 0) {
                    taskFirst = tasksLists.get(0).get("task").toString();
                }
                // Order 1 sorts by the numeric timestamp, newest first; undated tasks hold 0 and
                // fall to the end, so tasks with 500 and 0 come out as 500, 0.
                if (orderBy == 1) {
                    Collections.sort(tasksLists, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                            return (new Date(Long.parseLong(rhs.get("timestamp").toString()))).compareTo(new Date(Long.parseLong(lhs.get("timestamp").toString())));
                        }
                    });
                }

                // A new adapter is built on every rebuild; its callbacks change tasksLists, write
                // it back to tasksMap and save.
                adapter = new TaskRecyclerViewAdapter(TasksActivity.this, tasksLists, new TaskRecyclerViewAdapter.Select() {
                    @Override
                    public void complete(int pos) {
                        // Completing moves the task to the end of the completed list and saves
                        // both arrays; saveNote then re-runs onResume, which rebuilds both lists.
                        completedTasksLists.add(tasksLists.get(pos));
                        tasksLists.remove(pos);
                        tasksMap.put("list_tasks", gson.toJson(tasksLists));
                        tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
                        String tasksString = gson.toJson(tasksMap);
                        saveNote(tasksString, true);
                        txtCompleteTask.setVisibility(View.VISIBLE);
                        txtCompleteTask.setText(getString(R.string.completed_task) + " (" + completedTasksLists.size() + ")");
                        adapter.notifyDataSetChanged();
                        checkCompleteView();
                    }

                    @Override
                    public void subTask(int pos, String subTaskList) {
                        Log.e("subPos=", "" + subTaskList);

                        if (pos < tasksLists.size()) {
                            HashMap<String, Object> hashMap = tasksLists.get(pos);
                            hashMap.put("sub_tasks", subTaskList);
                            tasksLists.set(pos, hashMap);
                            tasksMap.put("list_tasks", gson.toJson(tasksLists));
                            String tasksString = gson.toJson(tasksMap);
                            saveNote(tasksString, true);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void taskDetail(int pos) {
                        Intent intent = new Intent(TasksActivity.this, TaskDetail_Activity.class);
                        intent.setData(mUri);
                        intent.putExtra("isFromTask", true);
                        intent.putExtra("taskName", pos);
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void deleteSubTask(int pos, String subTaskList) {
                        if (pos < tasksLists.size()) {
                            HashMap<String, Object> hashMap = tasksLists.get(pos);
                            hashMap.put("sub_tasks", subTaskList);
                            tasksLists.set(pos, hashMap);
                            tasksMap.put("list_tasks", gson.toJson(tasksLists));
                            String tasksString = gson.toJson(tasksMap);
                            saveNote(tasksString, true);
                            adapter.notifyDataSetChanged();
                            checkCompleteView();
                        }

                    }

                    @Override
                    public void delete(int pos) {
                        tasksLists.remove(pos);
                        tasksMap.put("list_tasks", gson.toJson(tasksLists));
                        String tasksString = gson.toJson(tasksMap);
                        saveNote(tasksString, true);
                        adapter.notifyDataSetChanged();
                        checkCompleteView();
                    }
                });
                mRecyclerView.setAdapter(adapter);
            }

            // The empty-state view shows only when both lists are empty, with its illustration
            // loaded through Glide.
            llNoTask.setVisibility(View.GONE);
            if (tasksLists.size() == 0 && completedTasksLists.size() == 0) {
                llNoTask.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.new_task).into(imgNoTask);
            }
        } catch (Exception e) {
            Log.e("setListWithTask", "==" + e.toString());
        }
    }

    /**
     * Re-decodes completed tasks from tasksMap when present, then shows the separator and header
     * only when at least one completed task exists.
     */
    private void checkCompleteView() {
        try {
            if (tasksMap.get("complete_tasks") != null) {
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                completedTasksLists = gson.fromJson(tasksMap.get("complete_tasks").toString(), type);
            }
            if (completedTasksLists.size() > 0) {
                viewSeparator.setVisibility(View.VISIBLE);
                txtCompleteTask.setVisibility(View.VISIBLE);
            } else {
                viewSeparator.setVisibility(View.GONE);
                txtCompleteTask.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            Log.e("checkCompleteView", "==" + e.toString());
        }
    }

    /**
     * Binds the completed list; its callbacks restore a task to the end of the pending list, open
     * its detail with the "isFromCompleted" flag, or delete it, saving each change.
     */
    private void setCompleteTaskList() {
        try {
            completeTaskAdapter = new CompleteTaskRecyclerViewAdapter(TasksActivity.this, completedTasksLists, new CompleteTaskRecyclerViewAdapter.Select() {
                @Override
                public void complete(int pos) {
                    try {
                        tasksLists.add(completedTasksLists.get(pos));
                        completedTasksLists.remove(pos);
                        tasksMap.put("list_tasks", gson.toJson(tasksLists));
                        tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
                        String tasksString = gson.toJson(tasksMap);
                        saveNote(tasksString, true);
                        completeTaskAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void taskDetail(int pos) {
                    Intent intent = new Intent(TasksActivity.this, TaskDetail_Activity.class);
                    intent.setData(mUri);
                    intent.putExtra("isFromCompleted", true);
                    intent.putExtra("taskName", pos);
                    startActivityForResult(intent, 100);
                }

                @Override
                public void delete(int pos) {
                    completedTasksLists.remove(pos);
                    tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
                    String tasksString = gson.toJson(tasksMap);
                    saveNote(tasksString, true);
                    adapter.notifyDataSetChanged();
                    checkCompleteView();
                }
            });
            mCompleteRecyclerView.setAdapter(completeTaskAdapter);
        } catch (Exception e) {
            Log.e("setCompleteTaskList", "==" + e.toString());
        }
    }

    /**
     * Adds a task at the top of the pending array stored in tasksMap and saves the list; the task
     * id comes from Firestore's client-side document id generator.
     */
    private void createJsonForTask(String taskName, String taskDetail, Calendar cal) {
        try {

            // document() creates a reference locally, so this only generates a random id and
            // writes nothing.
            String m_ID =   FirebaseFirestore.getInstance().collection("Task").document().getId();
            // Timestamp is in seconds, or 0 when no date was picked.
            long timestamp =  0;

            if (cal != null) {
                timestamp = cal.getTimeInMillis() / 1000;
            }

            try {
                HashMap<String, Object> tempHashMap = new HashMap<>();
                tempHashMap.put("m_id", m_ID);
                tempHashMap.put("detail", taskDetail.trim());
                tempHashMap.put("task", taskName.trim());
                // Stored as a string; the date sort parses it back with Long.parseLong.
                tempHashMap.put("timestamp", "" + timestamp);
                tempHashMap.put("sub_tasks", "");
                ArrayList<HashMap<String, Object>> tasksList = new ArrayList<>();
                if (tasksMap.get("list_tasks") != null) {
                    Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    tasksList = gson.fromJson(tasksMap.get("list_tasks").toString(), type);
                }
                // Inserting at index 0 puts the newest task first in stored order.
                tasksList.add(0, tempHashMap);
                taskFirst = taskName;
                tasksMap.put("list_tasks", gson.toJson(tasksList));
                tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
                // Set before saveNote because saveNote calls onResume, which must re-query this
                // row rather than insert another.
                isFromCreateTask = true;
                String tasksString = gson.toJson(tasksMap);
                saveNote(tasksString, true);
                Log.e("createJsonForTask Task string", " =" + tasksString);

            } catch (Exception e) {
                Log.e("", e.toString());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("createJsonForTask", "==" + e.toString());
        }


    }

    /**
     * Writes the list to its row: title, priority, body, type and colour over mOriginalTask's
     * other values, then syncs through FirestoreManager and either finishes or re-runs onResume;
     * it does nothing until mUri is set.
     */
    private void saveNote(String tasksString, boolean isUpdate) {

        if (mUri != null) {
            try {
                Log.e("mOriginalTask.getId()", " =" + mOriginalTask.getId());
                Log.e("saveNote Task string", " =" + tasksString);

                String newTitle = edtListTitle.getText().toString();
                // Leaving with a blank title and no tasks deletes the row locally and through
                // FirestoreManager.
                if (isFromBack && TextUtils.isEmpty(newTitle.trim()) && tasksLists.size() == 0 && completedTasksLists.size() == 0) {
                    getContentResolver().delete(mUri, null, null);
                    FirestoreManager.deleteNote(TasksActivity.this, mOriginalTask.getId());
                }
                // Starts from the first-loaded note's values so other columns keep what was first
                // read.
                ContentValues values = mOriginalTask.getContentValues();
                // Keeps the row id in the values; every call in this class passes true.
                if (isUpdate) {
                    values.put("_id", mOriginalTask.getId());
                } else {
                    if (values.containsKey("_id"))
                        values.remove("_id");
                }

                // Title rule: a blank new title becomes taskFirst; an unchanged title stays,
                // except that the platform "untitled" string is replaced by taskFirst; any other
                // new text is used as typed. For old "Groceries", new "" and first task "Milk",
                // the saved title is "Milk".
                String oldTitle = mOriginalTask.getTitle();

                if (oldTitle != null) {
                    if (TextUtils.isEmpty(newTitle.trim()) || oldTitle.equals(newTitle.trim())) {
                        if (oldTitle.equalsIgnoreCase(getString(android.R.string.untitled)) || TextUtils.isEmpty(newTitle.trim())) {
                            newTitle = taskFirst;
                        } else {
                            newTitle = oldTitle;
                        }
                    }
                } else {
                    newTitle = oldTitle;
                }
                values.put("title", newTitle.trim());
                values.put("priority", priority);
                values.put("body", tasksString);
                values.put("type", 1);
                // A chosen colour is saved; otherwise the background preference colour is stored.
                if (color != null && !color.equals("UNKNOWN")) {
                    values.put("color", color);
                } else {
                    values.put("color", backColor);
                }

                // The local update runs before the sync so FirestoreManager reads the new values
                // from the row.
                getContentResolver().update(mUri, values, null, null);
                FirestoreManager.saveNote(TasksActivity.this, mUri);
                // After a save from back navigation the activity closes; otherwise onResume
                // reloads the row and rebuilds the screen.
                if (isFromBack)
                    finish();
                else
                    onResume();

            } catch (Exception e) {
                Log.e("saveNote Exception", " =" + e.toString());
            }

        }
    }

    /**
     * Toggles the completed list and the header's expand or collapse icon; does nothing while no
     * completed tasks exist.
     */
    private void completeListShow() {
        try {
            if (completedTasksLists.size() > 0) {
                if (isExpandedCompleteTask) {
                    txtCompleteTask.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
                    mCompleteRecyclerView.setVisibility(View.GONE);
                } else {
                    txtCompleteTask.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collaps, 0);
                    mCompleteRecyclerView.setVisibility(View.VISIBLE);
                }
                isExpandedCompleteTask = !isExpandedCompleteTask;
            }
        } catch (Exception e) {
            Log.e("completeListShow", "==" + e.toString());
        }
    }

    /**
     * Copies the row into the trash database before deleting it locally and through
     * FirestoreManager, then closes the activity; any failure is logged and the activity stays
     * open.
     */
    private void deleteTask(String id) {

        try {
            Uri uri = Note.CONTENT_URI.buildUpon().appendPath(id).build();
            Cursor c = getContentResolver().query(uri, PROJECTION, null, null, null);
            Note newNote = Note.fromCursor(c);

            if (c != null)
                c.close();
            saveToDB(newNote.getContentValues().getAsString("title"),
                    newNote.getContentValues().getAsString("body"),
                    newNote.getContentValues().getAsString("color"),
                    newNote.getContentValues().getAsString("priority"),
                    newNote.getContentValues().getAsLong("created"));
            getContentResolver().delete(uri, null, null);
            FirestoreManager.deleteNote(TasksActivity.this, id);
            finish();
        } catch (Exception e) {
            Log.e("deleteTask", "==" + e.toString());
        }
    }

    /**
     * Empties the completed list and saves, rewriting the pending array unchanged.
     */
    private void deleteCompletedTask() {
        try {
            completedTasksLists.clear();
            tasksMap.put("list_tasks", gson.toJson(tasksLists));
            tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
            String tasksString = gson.toJson(tasksMap);
            saveNote(tasksString, true);
        } catch (Exception e) {
            Log.e("deleteCompletedTask", "==" + e.toString());
        }

    }

    /**
     * Inserts one row into the "trash" table with type 1 and the deletion time, then closes the
     * helper.
     */
    private void saveToDB(String title, String body, String color, String priority, Long createTimeStamp) {
        try {
            SQLiteOpenHelper noteTrashSQLiteDBHelper = new NoteTrashSQLiteDBHelper(this);
            SQLiteDatabase db = noteTrashSQLiteDBHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("title", title);
            // Deletion time is in milliseconds, while task timestamps in the body are in seconds.
            values.put("delete_timestamp", System.currentTimeMillis());
            values.put("create_timestamp", createTimeStamp);
            values.put("body", body);
            values.put("priority", priority);
            values.put("color", color);
            values.put("type", 1);
            db.insert("trash", null, values);
            noteTrashSQLiteDBHelper.close();

        } catch (Exception e) {
            Log.e("saveToDB", "==" + e.toString());
        }
    }

    /**
     * Adds each view's left offset up the parent chain until the parent is the root view; a view
     * at 10 inside a parent at 20 directly under the root gives 30.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Setting isFromBack makes saveNote finish the activity and allows deleting an empty list;
     * super.onBackPressed runs even if saving throws.
     */
    @Override
    public void onBackPressed() {
        try {
            isFromBack = true;
            saveNote(gson.toJson(tasksMap), true);
        } catch (Exception e) {
            Log.e("onBackPressed", "==" + e.toString());
        }

        super.onBackPressed();
    }

    /**
     * Clamps the picked index into Note.ColorStr, so a value past the end becomes the last index
     * and a negative one becomes 0, then applies it to the background; the colour is written on
     * the next save.
     */
    @Override
    public void colorChanged(int position) {
        try {
            if (position >= Note.ColorStr.length) {
                position = Note.ColorStr.length - 1;
            } else if (position < 0) {
                position = 0;
            }

            int color = Color.parseColor(Note.ColorStr[position]);
            mainContext.setBackgroundColor(color);
            this.color = Note.ColorStr[position];
        } catch (Exception e) {
            Log.e("colorChanged", "==" + e.toString());
        }
    }

    /**
     * Shows the chosen priority's icon; it is written to the row on the next save.
     */
    @Override
    public void priorityChanged(int position) {
        try {
            priority = position;
            priorityButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(Note.priority_icons[priority]), null, null);
        } catch (Exception e) {
            Log.e("priorityChanged", "==" + e.toString());
        }

    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        Log.d(TAG, "Utterance Completed");
        runOnUiThread(new Runnable() {
            public void run() {
                setListenButton(false, listenButtonGlob);
            }
        });
    }

    /**
     * Hides the keyboard whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyBoard(edtListTitle);
    }

    private void hideKeyBoard(EditText edtTitle) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtTitle.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("hideKeyBoard", "==" + e.toString());
        }
    }

    /**
     * Only stops speech; the engine belongs to the application and remains usable by others.
     */
    private void destroyTTS() {
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            Log.e("hideKeyBoard", "==" + e.toString());
        }

    }

    private void showKeyboard(EditText edtTitle) {
        try {
            edtTitle.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            Log.e("showKeyboard", "==" + e.toString());
        }
    }

    /**
     * Speech stops only when the activity is really finishing, and the completion listener is
     * detached so the shared engine no longer calls back into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (isFinishing()) {
                destroyTTS();
            }
            if (tts != null)
                tts.setOnUtteranceCompletedListener(null);
        } catch (Exception e) {
            Log.e("onDestroy", "==" + e.toString());
        }
    }

    /**
     * When the activity stops with a blank title and no tasks, the row is deleted locally and
     * through FirestoreManager, and mOriginalTask is cleared so a later onResume loads or creates
     * the row anew.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mUri != null && TextUtils.isEmpty(edtListTitle.getText().toString().trim()) && tasksLists.size() == 0
                    && completedTasksLists.size() == 0) {
                //delete note
                getContentResolver().delete(mUri, null, null);
                FirestoreManager.deleteNote(TasksActivity.this, mOriginalTask.getId());
                mOriginalTask = null;

            }
        } catch (Exception e) {
            Log.e("Exception", "==" + e.toString());
        }
    }

    /**
     * Shows a five-second snackbar, the explicit duration replacing LENGTH_LONG, whose Undo action
     * passes the mark and task JSON to undoMark.
     */
    public void undo(String mark, String msg, String indexData) {
        try {
            strMsg = msg;
            Snackbar snack = Snackbar.make(findViewById(android.R.id.content), strMsg, Snackbar.LENGTH_LONG);
            snack.setTextColor(Color.parseColor("#FFFFFF"));
            snack.setDuration(5000);
            snack.setBackgroundTint(Color.parseColor("#333333"));
            snack.setActionTextColor(Color.parseColor("#02C954"));
            snack.setAction("Undo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoMark(mark, indexData);
                }

            });
            snack.show();
        } catch (Exception e) {
            Log.e("undo", "==" + e.toString());
        }

    }

    /**
     * Decodes one task from indexData and moves it between lists by comparing the mark with two
     * string resources; removal uses HashMap equality, so it matches only an entry whose keys and
     * values all equal the decoded map.
     */
    private void undoMark(String mark, String indexData) {
        try {
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> hashMap;
            hashMap = gson.fromJson(indexData, type);
            if (mark.equals(getResources().getString(R.string.mark_completed))) {
                tasksLists.remove(hashMap);
                completedTasksLists.add(hashMap);
            } else if (mark.equals(getResources().getString(R.string.mark_uncompleted))) {
                tasksLists.add(hashMap);
                completedTasksLists.remove(hashMap);
            }
            tasksMap.put("list_tasks", gson.toJson(tasksLists));
            tasksMap.put("complete_tasks", gson.toJson(completedTasksLists));
            String tasksString = gson.toJson(tasksMap);
            saveNote(tasksString, true);
        } catch (Exception e) {
            Log.e("undoMark", "==" + e.toString());
        }

    }

    /**
     * Loads a banner into the ad container with Admob.ECPM_FLOOR_HIGH.
     */
    private void createGoogleAd() {
        try {
            Admob.loadBanner(Admob.ECPM_FLOOR_HIGH, googleads_layout, this);
        } catch (Exception e) {
            Log.e("createGoogleAd", "==" + e.toString());
        }
    }

    private void createAd() {
        try {
            createGoogleAd();
        } catch (Exception e) {
            Log.e("createAd", "==" + e.toString());
        }
    }

    /**
     * The "notepad_upgraded" preference hides the ad container instead of loading a banner.
     */
    public void showBannerAd() {
        try {
            upgradedApp = preferences.getBoolean("notepad_upgraded", false);
            if (!upgradedApp) {
                createAd();
            } else {
                googleads_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("showBannerAd", "==" + e.toString());
        }
    }

}
