/*
 * Edits one task stored inside a note's JSON body. The note comes from the content URI in the
 * launching intent. onCreate binds the views, then parses the body into tasksMap, whose
 * "list_tasks" and "complete_tasks" values are JSON strings of task lists. It picks the list named
 * by the "isFromCompleted" extra and the task at the int "taskName" extra index, and fills the
 * form and the sub task rows. Saving or marking writes the changed list back into tasksMap and
 * stores the whole map as the note body. It then syncs through FirestoreManager, returns a result
 * intent and finishes. tasksLists, subTasksLists and cal are shared between the handlers and stay
 * in step with the views.
 */
package com.garvebex.apps.notepad.Task;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.common.reflect.TypeToken;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.firebase.FirestoreManager;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.utils.Admob;
import com.garvebex.apps.notepad.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is its own click listener, so a single onClick dispatches by view id for every
 * button on the form.
 */
public class TaskDetail_Activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TaskDetail_Activity";
    private ImageView imgBack;
    private TextView txtListName, txtSave, txtAdd_D_T, txtMark, txtAddSubtask, txtTaskDate;
    private ImageView imgCross;
    private LinearLayout llTaskDate, llSubTaskListMain;
    private EditText edtTaskName, edtTaskDetail;
    /**
     * One Gson instance serves every parse and serialize in the activity, including the nested
     * JSON strings inside tasksMap.
     */
    private Gson gson = new Gson();
    /**
     * Holds the parsed note body and stays null when the body is empty or fails to parse, so the
     * save paths then reach it through tasksLists and throw into their catches.
     */
    HashMap<String, Object> tasksMap = null;
    /**
     * The list that holds the edited task, open or completed, chosen by the "isFromCompleted"
     * extra and indexed by the "taskName" extra.
     */
    ArrayList<HashMap<String, Object>> tasksLists = new ArrayList<>();
    /**
     * Filled only when an open task is marked complete, from the stored "complete_tasks" string.
     */
    ArrayList<HashMap<String, Object>> completedTasksLists = new ArrayList<>();
    /**
     * Entries run parallel to the rows in llSubTaskListMain: entry i belongs to row i, which is
     * why rows are only ever appended or removed together with their entry.
     */
    ArrayList<HashMap<String, Object>> subTasksLists = null;
    /**
     * The chosen due date, or null for none; setSpecificTask turns it into the stored timestamp.
     */
    Calendar cal = null;
    String strDetail = "";
    private Uri mUri;
    private Note mOriginalTask;
    private RelativeLayout googleads_layout;
    /**
     * Read from the "sortTask" preference; only the value 1 changes the order of the open list.
     */
    int sortOrder = 0;
    private SharedPreferences preferences;
    private boolean upgradedApp = false;

    /**
     * Columns requested for the single note row named by the intent URI.
     */
    private static final String[] PROJECTION = {
            "_id",
            "created",
            "title",
            "body",
            "color",
            "priority",
            "type"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be read before initView, because showBannerAd reads them. initView must
        // run before getIntents, because setUI writes into the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sortOrder = preferences.getInt("sortTask", 0);
        initView();
        getIntents();
        setClicks();
    }

    private void initView() {
        this.imgBack = findViewById(R.id.imgBack);
        this.txtListName = findViewById(R.id.txtListName);
        this.edtTaskName = findViewById(R.id.txtTaskName);
        this.edtTaskDetail = findViewById(R.id.edtTaskDetail);
        this.txtAdd_D_T = findViewById(R.id.txtAdd_D_T);
        this.txtTaskDate = findViewById(R.id.txtTaskDate);
        this.llTaskDate = findViewById(R.id.llTaskDate);
        this.llSubTaskListMain = findViewById(R.id.llSubTaskListMain);
        this.txtAddSubtask = findViewById(R.id.txtAddSubtask);
        this.txtSave = findViewById(R.id.txtSave);
        this.txtMark = findViewById(R.id.txtMark);
        this.imgCross = findViewById(R.id.imgCross);
        this.googleads_layout = findViewById(R.id.google_ad);
        showBannerAd();
    }


    /**
     * Without a data URI nothing is loaded and the form stays blank. An empty body also skips
     * setUI. Any failure is logged and the screen stays as far as it got.
     */
    private void getIntents() {
        if (getIntent().getData() != null) {
            Type type;
            try {
                mUri = getIntent().getData();
                Cursor cursor = getContentResolver().query(getIntent().getData(), PROJECTION, null, null, null);
                Note note = Note.fromCursor(cursor);
                if (cursor != null) {
                    cursor.close();
                }
                // Only the first non-null note is kept as the original, so a later call would not
                // replace it.
                if (!(note == null || mOriginalTask != null)) {
                    mOriginalTask = note;
                }
                type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // A null note reaches getBody and throws, which the outer catch logs.
                if (!TextUtils.isEmpty(note.getBody())) {
                    try {
                        this.tasksMap = gson.fromJson(note.getBody(), type);
                        Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                        }.getType();
                        if (getIntent().hasExtra("isFromCompleted")) {
                            // The list values are stored as JSON strings inside the map, so each
                            // is turned back into text and parsed a second time into a list of
                            // maps.
                            this.tasksLists = gson.fromJson(tasksMap.get("complete_tasks").toString(), listType);
                        } else {
                            this.tasksLists = gson.fromJson(tasksMap.get("list_tasks").toString(), listType);
                            // Sort order 1 puts the newest timestamp first, because compare
                            // compares rhs with lhs. The sort runs before setUI, so
                            // the "taskName" index is applied to the sorted list. A missing or
                            // non-numeric timestamp throws here, and nothing is shown.
                            if (this.sortOrder == 1) {
                                Collections.sort(this.tasksLists, new Comparator<HashMap<String, Object>>() {
                                    @Override
                                    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                        Date lhsDate = new Date(Long.parseLong(lhs.get("timestamp").toString()));
                                        return new Date(Long.parseLong(rhs.get("timestamp").toString())).compareTo(lhsDate);
                                    }
                                });
                            }
                        }
                        // setUI runs only after a successful parse, so the views never show a
                        // half-read list.
                        setUI();
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Log.e("Exception Intent", "= " + e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e("Exception Intent", "= " + e.toString());
            }
        }

    }

    /**
     * Reads every field from the task at the "taskName" index, which defaults to 0 when the extra
     * is absent. Any error is logged and leaves the fields filled so far.
     */
    private void setUI() {
        try {
            this.txtListName.setText("" + this.mOriginalTask.getTitle());
            this.edtTaskName.setText("" + this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).get("task"));
            this.edtTaskDetail.setText("" + this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).get("detail"));
            String timeStamp = (String) this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).get("timestamp");
            // A null, empty or "0" timestamp means the task has no date, so the add-date prompt
            // stays visible.
            if (!(timeStamp == null || TextUtils.isEmpty(timeStamp) || timeStamp.equals("0"))) {
                this.cal = Calendar.getInstance();
                this.cal.setTimeInMillis(Long.parseLong(timeStamp));
                this.llTaskDate.setVisibility(View.VISIBLE);
                this.txtAdd_D_T.setVisibility(View.GONE);
                this.txtTaskDate.setText(CommonUtils.getDate(this.cal.getTimeInMillis()));
            }
            // A completed task shows struck-through and the button offers the reverse move.
            if (getIntent().hasExtra("isFromCompleted")) {
                this.edtTaskName.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                this.txtMark.setText(getResources().getString(R.string.mark_uncompleted));
                this.txtMark.setBackgroundColor(getResources().getColor(R.color.uncomplete));
            } else {
                this.txtMark.setText(getResources().getString(R.string.mark_completed));
                this.txtMark.setBackgroundColor(getResources().getColor(R.color.complete));
            }
            // "sub_tasks" is itself a JSON string. A missing or empty value leaves an empty list,
            // so no rows are built.
            String subTasks = (String) this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).get("sub_tasks");
            this.subTasksLists = new ArrayList<>();
            if (!TextUtils.isEmpty(subTasks)) {
                this.subTasksLists = gson.fromJson(subTasks, new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType());
            }
            if (this.subTasksLists.size() > 0) {
                for (int i = 0; i < this.subTasksLists.size(); i++) {
                    // Rows are added in list order, which sets up the row-to-entry pairing used by
                    // the toggle, remove and save code.
                    addSubtaskView(this.subTasksLists.get(i), i);
                }
            }
        } catch (Exception e) {
            Log.e("SetUI", " = " + e.toString());
        }
    }

    private void setClicks() {
        this.imgBack.setOnClickListener(this);
        this.txtAdd_D_T.setOnClickListener(this);
        this.txtAddSubtask.setOnClickListener(this);
        this.txtSave.setOnClickListener(this);
        this.txtMark.setOnClickListener(this);
        this.imgCross.setOnClickListener(this);
        this.txtTaskDate.setOnClickListener(this);
        // Only non-empty text is kept, so clearing the detail field leaves strDetail at its last
        // non-empty value.
        this.edtTaskDetail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    TaskDetail_Activity.this.strDetail = s.toString();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.txtSave) {
            createJsonForTask();
        } else if (v.getId() == R.id.imgBack) {
            onBackPressed();
        } else if (v.getId() == R.id.txtAdd_D_T) {
            // The picker writes cal and reveals the date row when a date is chosen.
            createDatePicker(this.llTaskDate, this.txtTaskDate).show();
        } else if (v.getId() == R.id.txtTaskDate) {
            // Tapping the shown date reopens the same picker.
            this.txtAdd_D_T.performClick();
        } else if (v.getId() == R.id.txtAddSubtask) {
            // A null map makes a blank row with a new sub task entry.
            addSubtaskView(null, 0);
        } else if (v.getId() == R.id.txtMark) {
            markComplete_UnComplete();
        } else if (v.getId() == R.id.imgCross) {
            // Dropping cal makes the next save store the timestamp "0".
            this.cal = null;
            this.llTaskDate.setVisibility(View.GONE);
            this.txtAdd_D_T.setVisibility(View.VISIBLE);
            this.txtTaskDate.setText("");
        }
    }

    /**
     * Moves the current task to the other list and saves at once. Only the detail text from the
     * form is copied first, so edits to the name, date and sub tasks made on this screen are not
     * applied by this path.
     */
    private void markComplete_UnComplete() {
        try {
            hideKeyBoard(this.edtTaskDetail);
            HashMap<String, Object> hashMap = this.tasksLists.get(getIntent().getIntExtra("taskName", 0));
            hashMap.put("detail", this.edtTaskDetail.getText().toString());
            if (getIntent().hasExtra("isFromCompleted")) {
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                // The open list is re-read from the map, and the task is appended at its end.
                ArrayList<HashMap<String, Object>> openTasks = gson.fromJson(this.tasksMap.get("list_tasks").toString(), type);
                openTasks.add(hashMap);
                // Removes the same map instance that was just moved, leaving the completed list
                // without it.
                this.tasksLists.remove(hashMap);
                this.tasksMap.put("list_tasks", gson.toJson(openTasks));
                this.tasksMap.put("complete_tasks", gson.toJson(this.tasksLists));
                this.txtMark.setText(getResources().getString(R.string.mark_completed));
                // The first string becomes the "undo" extra and the last becomes "msg" in the
                // result returned by saveNote.
                setListToMap("" + getResources().getString(R.string.mark_completed), hashMap, getResources().getString(R.string.mark_uncompleted));
                return;
            }
            Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            // Moving an open task appends it to the end of the completed list.
            this.completedTasksLists = gson.fromJson(this.tasksMap.get("complete_tasks").toString(), listType);
            this.completedTasksLists.add(hashMap);
            this.tasksLists.remove(hashMap);
            this.tasksMap.put("list_tasks", gson.toJson(this.tasksLists));
            this.tasksMap.put("complete_tasks", gson.toJson(this.completedTasksLists));
            this.txtMark.setText(getResources().getString(R.string.mark_uncompleted));
            setListToMap("" + getResources().getString(R.string.mark_uncompleted), hashMap, getResources().getString(R.string.mark_completed));
        } catch (Exception e) {
            Log.e("markComplete", "==" + e.toString());
        }
    }

    /**
     * Writes the form back into the task map, then into tasksMap, then saves the note. Every
     * caller passes the map already held at the "taskName" index, so the final set replaces it
     * with itself.
     */
    private void setSpecificTask(HashMap<String, Object> hashMap) {
        long timeStamp;
        if (this.cal != null) {
            timeStamp = this.cal.getTimeInMillis() / 1000;
        } else {
            timeStamp = 0;
        }
        // The stored timestamp must be a numeric string, or parsing throws to the caller's catch.
        long storedTimeStamp = Long.parseLong((String) hashMap.get("timestamp"));
        // The date is stored as epoch seconds. Example: a cal of 1700000000000 ms gives
        // 1700000000, ten digits, stored if it differs from the old value. A null cal gives 0, one
        // digit, so "0" is stored. An equal ten-digit value, or a shorter one from a non-null cal,
        // keeps the old value.
        if (String.valueOf(timeStamp).length() == 10 && timeStamp != storedTimeStamp) {
            hashMap.put("timestamp", timeStamp + "");
        } else if (this.cal == null || String.valueOf(timeStamp).length() > 10) {
            hashMap.put("timestamp", "0");
        } else {
            hashMap.put("timestamp", storedTimeStamp + "");
        }
        String str_Task = (String) this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).get("task");
        String str_New_Task = this.edtTaskName.getText().toString();
        // The name changes only when the trimmed text is non-empty and differs. For a stored "Buy
        // milk", a blank field or "Buy milk " keeps "Buy milk", while "Buy bread " is stored
        // untrimmed.
        hashMap.put("task", !TextUtils.isEmpty(str_New_Task.trim()) && !str_Task.equals(str_New_Task.trim()) ? str_New_Task : str_Task);
        hashMap.put("detail", this.edtTaskDetail.getText().toString());
        this.tasksLists.set(getIntent().getIntExtra("taskName", 0), hashMap);
        // The list is written back under whichever key it was loaded from.
        if (getIntent().hasExtra("isFromCompleted")) {
            this.tasksMap.put("complete_tasks", gson.toJson(this.tasksLists));
        } else {
            this.tasksMap.put("list_tasks", gson.toJson(this.tasksLists));
        }
        // With a null map, Gson serializes "indexData" as the text "null", and both message extras
        // are empty.
        setListToMap("", null, "");
    }

    /**
     * Serializes the whole map, including the other list untouched, and logs it before saving.
     */
    private void setListToMap(String msg, HashMap<String, Object> hashMap, String marked) {
        String task_data = gson.toJson(this.tasksMap);
        Log.e("Task string", " =" + task_data);
        saveNote(task_data, msg, hashMap, marked);
    }

    private void showKeyBoard(TextView editText) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds one sub task row. With a map it shows that saved entry. With null it appends a new
     * entry and opens the keyboard. The row is always appended last, keeping its index equal to
     * its entry's index.
     */
    private void addSubtaskView(HashMap<String, Object> hashMap, int position) {
        View subTaskView = getLayoutInflater().inflate(R.layout.subtask_row, null);
        EditText taskName = subTaskView.findViewById(R.id.txtSubTaskName);
        ImageView imgTask = subTaskView.findViewById(R.id.imgTask);
        if (hashMap != null && hashMap.size() > 0) {
            taskName.setText("" + hashMap.get("task"));
            // The "status" value is cast straight to Boolean, so each saved entry needs it unless
            // the parent task is completed.
            if (getIntent().hasExtra("isFromCompleted") || (Boolean) hashMap.get("status")) {
                taskName.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                Glide.with(this).load(R.drawable.round_check).into(imgTask);
            }
            imgTask.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;
                    // Each click toggles the entry at the row's current index in subTasksLists,
                    // which stays in step with the rows when rows above it are removed.
                    int index = TaskDetail_Activity.this.llSubTaskListMain.indexOfChild(subTaskView);
                    if ((Boolean) TaskDetail_Activity.this.subTasksLists.get(index).get("status")) {
                        // Unchecking swaps only the icon, and any strike-through stays until the
                        // screen is rebuilt.
                        imageView.setImageResource(R.drawable.roundloading);
                        TaskDetail_Activity.this.subTasksLists.get(index).put("status", false);
                        return;
                    }
                    imageView.setImageResource(R.drawable.round_check);
                    TaskDetail_Activity.this.subTasksLists.get(index).put("status", true);
                }
            });
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // The new entry's task starts as the text of the last row, though the new row's own
            // field stays empty and saving reads names from the rows.
            int childCount = this.llSubTaskListMain.getChildCount();
            String lastTask = "";
            if (childCount > 0) {
                TextView txtSubTaskName = this.llSubTaskListMain.getChildAt(childCount - 1).findViewById(R.id.txtSubTaskName);
                if (txtSubTaskName != null) {
                    lastTask = txtSubTaskName.getText().toString();
                }
            }

            try {
                // A document reference with no path gets a locally generated id without writing
                // anything, which serves as the sub task's "s_id".
                String autoId = FirebaseFirestore.getInstance().collection("Task").document().getId();
                HashMap<String, Object> sub_tasks = new HashMap<>();
                sub_tasks.put("s_id", autoId);
                sub_tasks.put("detail", "");
                sub_tasks.put("task", lastTask);
                sub_tasks.put("timestamp", "0");
                sub_tasks.put("status", false);
                this.subTasksLists.add(sub_tasks);
            } catch (Exception e) {
                Log.e("", e.toString());
                e.printStackTrace();
            }

            taskName.requestFocus();
        }
        // This removes the row view together with its subTasksLists entry.
        subTaskView.findViewById(R.id.imgSubtaskCross).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TaskDetail_Activity.this.subTasksLists.remove(TaskDetail_Activity.this.llSubTaskListMain.indexOfChild((View) v.getParent()));
                ((ViewGroup) v.getParent().getParent()).removeView((ViewGroup) v.getParent());
            }
        });
        // Appending last keeps the row in the same position as the entry added to subTasksLists.
        this.llSubTaskListMain.addView(subTaskView);
    }

    /**
     * Closing this way sets no result, so the caller gets the default cancelled result and nothing
     * is saved.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The dialog opens on today's date. On a pick, cal is rebuilt for that day with hours, minutes
     * and milliseconds set to zero.
     */
    private DatePickerDialog createDatePicker(final LinearLayout llTaskDate, final TextView txtTaskDate) {
        int mYear;
        int mMonth;
        int mDay;
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //Current Year
        mMonth = c.get(Calendar.MONTH); //Current Month
        mDay = c.get(Calendar.DAY_OF_MONTH); //Current Day
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                TaskDetail_Activity.this.cal = Calendar.getInstance();
                TaskDetail_Activity.this.cal.set(Calendar.YEAR, year);
                TaskDetail_Activity.this.cal.set(Calendar.MONTH, month);
                TaskDetail_Activity.this.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                TaskDetail_Activity.this.cal.set(Calendar.HOUR_OF_DAY, 0);
                TaskDetail_Activity.this.cal.set(Calendar.MINUTE, 0);
                TaskDetail_Activity.this.cal.set(Calendar.MILLISECOND, 0);
                llTaskDate.setVisibility(View.VISIBLE);
                TaskDetail_Activity.this.txtAdd_D_T.setVisibility(View.GONE);
                // The date label is built from cal in seconds here, and in milliseconds in setUI.
                txtTaskDate.setText("" + CommonUtils.getDate(TaskDetail_Activity.this.cal.getTimeInMillis() / 1000));
            }
        };
        // DatePicker months are zero-based like Calendar.MONTH, so the values pass through
        // unchanged.
        return new DatePickerDialog(this, android.R.style.Theme_Material_Dialog, dateSetListener, mYear, mMonth, mDay);
    }

    /**
     * Rebuilds the sub task list from the row views. Row i takes its "s_id" and status from entry
     * i of subTasksLists. The whole task is then saved once, when the loop reaches the last row.
     */
    private void createJsonForTask() {
        // Collect the sub tasks from the rows and save them with the task
        int childs = llSubTaskListMain.getChildCount();
        if (childs > 0) {
            ArrayList<HashMap<String, Object>> subTasks = new ArrayList<>();
            for (int i = 0; i < childs; i++) {
                TextView txtSubTaskName = this.llSubTaskListMain.getChildAt(i).findViewById(R.id.txtSubTaskName);
                if (txtSubTaskName != null) {
                    String lastTask = txtSubTaskName.getText().toString();
                    // Rows left blank are dropped from the saved list but still count as positions
                    // for the pairing.
                    if (!TextUtils.isEmpty(lastTask)) {
                        try {
                            HashMap<String, Object> sub_tasks = new HashMap<>();
                            // A row without a matching entry throws, is logged and is left out of
                            // the saved list.
                            sub_tasks.put("s_id", this.subTasksLists.get(i).get("s_id"));
                            sub_tasks.put("detail", "");
                            sub_tasks.put("task", lastTask);
                            // Sub tasks always save with an empty detail and a "0" timestamp, so
                            // only name and status carry over.
                            sub_tasks.put("timestamp", "0");
                            sub_tasks.put("status", this.subTasksLists.get(i).get("status"));
                            subTasks.add(sub_tasks);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                            e.printStackTrace();
                        }
                    }
                    if (i == (childs - 1)) {// after the last row, save the task
                        try {
                            HashMap<String, Object> hashMap = this.tasksLists.get(getIntent().getIntExtra("taskName", 0));
                            hashMap.put("sub_tasks", gson.toJson(subTasks));
                            setSpecificTask(hashMap);
                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }
                    }
                } else if (i == (childs - 1)) {
                    // last row has no sub task name field
                    HashMap<String, Object> hashMap = this.tasksLists.get(getIntent().getIntExtra("taskName", 0));
                    hashMap.put("sub_tasks", gson.toJson(subTasks));
                    setSpecificTask(hashMap);
                }
            }
        } else {
            // IF THERE IS NO SUBTASKS ADDED
            try {
                // With no sub task rows left, the task is saved with no sub tasks.
                if (this.tasksLists.size() > 0) {
                    this.tasksLists.get(getIntent().getIntExtra("taskName", 0)).put("sub_tasks", "");
                    setSpecificTask(this.tasksLists.get(getIntent().getIntExtra("taskName", 0)));
                }
            } catch (Exception e) {
                Log.e("Exception", "==" + e.toString());
            }
        }

        // The edit event is logged on every save tap, whether or not the save went through.
        CommonUtils.firebaseEvent(CommonUtils.Task_Edited, this);
    }


    /**
     * Without a URI it returns early, so no result is set and the screen does not close.
     */
    private void saveNote(String task_data, String msg, HashMap<String, Object> hashMap, String marked) {
        if (mUri == null) {
            return;
        }
        // The row keeps its own priority and color. Only the body changes with the task data.
        ContentValues values = mOriginalTask.getContentValues();
        values.put("_id", mOriginalTask.getId());
        values.put("body", task_data);
        values.put("title", mOriginalTask.getTitle().trim());
        values.put("type", 1);
        // The local provider row is updated first. The same URI is then handed to
        // FirestoreManager.saveNote.
        getContentResolver().update(mUri, values, null, null);

        FirestoreManager.saveNote(this, mUri);
        // The caller receives the undo text, the message and the moved task as JSON, then the
        // screen finishes.
        Intent intent = new Intent();
        intent.putExtra("undo", msg);
        intent.putExtra("msg", marked);
        intent.putExtra("indexData", "" + gson.toJson(hashMap));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen loses focus, so it does not stay open over the next
        // screen.
        hideKeyBoard(this.edtTaskName);
    }

    /**
     * Any view attached to this window supplies the token needed to hide the keyboard.
     */
    private void hideKeyBoard(View editText) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void createGoogleAd() {
        // Loads a banner into the ad container using the high eCPM floor constant.
        Admob.loadBanner(Admob.ECPM_FLOOR_HIGH, googleads_layout, this);
    }

    private void createAd() {
        createGoogleAd();
    }

    /**
     * Called from initView, so preferences must already be set. An upgraded install hides the ad
     * container instead of loading a banner.
     */
    public void showBannerAd() {
        upgradedApp = preferences.getBoolean("notepad_upgraded", false);
        if (!upgradedApp) {
            createAd();
        }
        else googleads_layout.setVisibility(View.GONE);
    }

}
