/*
 * Shows a list of tasks in a RecyclerView, where each task is a map read by the keys "task",
 * "detail", "timestamp" and "sub_tasks". Sub tasks are kept as a JSON string, which Gson decodes
 * into a list of maps read by "task" and "status". onBindViewHolder fills one row, inflates a
 * child view for each sub task, and attaches click and long-click handlers. The adapter does not
 * edit mtasks itself: it reports each user action to the Select callback with the row position,
 * and sub-task edits also pass the whole re-encoded sub-task list as JSON. subTasksLists is a
 * single field shared by every bind and every handler, so each handler decodes it again from its
 * own row before changing it.
 */
package com.garvebex.apps.notepad.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskRecyclerViewAdapter extends RecyclerView.Adapter<TaskRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference from the constructor, so changes the caller makes to this list show here
     * once the adapter is notified; getItemCount reads its size.
     */
    private ArrayList<HashMap<String, Object>> mtasks;
    /**
     * Scratch list that each bind and each sub-task handler overwrites, so its contents belong to
     * whichever row last wrote it.
     */
    ArrayList<HashMap<String, Object>> subTasksLists = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Receives every user action; the adapter only reads mtasks and leaves any change to this
     * callback.
     */
    Select select;
    Context activity;
    private Gson gson = new Gson();

    // data is passed into the constructor
    public TaskRecyclerViewAdapter(Activity activity, ArrayList<HashMap<String, Object>> data, Select select) {
        this.mInflater = LayoutInflater.from(activity);
        this.mtasks = data;
        this.select = select;
        this.activity = activity;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_task, parent, false);
        return new ViewHolder(view);
    }

    // binds the task and its sub tasks to the row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // If a key is missing, get returns null and the toString calls below throw; the catch
            // at the end of this method swallows that, leaving the row only partly bound.
            Object todo = mtasks.get(position).get("task");
            Object detail = mtasks.get(position).get("detail");
            Object timestamp = mtasks.get(position).get("timestamp");
            Object subTasks = mtasks.get(position).get("sub_tasks");
            Log.e("timestamp", " =" + timestamp);
            holder.txtTaskName.setText("" + todo);
            holder.txtDetail.setText("" + detail);
            // Parses the value's text, so it must print as a plain integer such as "0"; a zero
            // timestamp also hides the date view further down.
            holder.txtTaskDate.setText("" + CommonUtils.getDate(Long.parseLong(timestamp.toString())));

            // Reset first so a row whose sub_tasks is empty does not show the list decoded for the
            // row bound before it.
            subTasksLists = new ArrayList<>();
            if (!TextUtils.isEmpty(subTasks.toString())) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list
                // of maps instead of raw objects.
                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType();
                subTasksLists = gson.fromJson(subTasks.toString(), type);
            }
            // Holders are recycled, so the sub-task views from the last bind must be cleared or
            // they pile up under the new row.
            holder.llSubTaskList.removeAllViews();
            if (subTasksLists.size() > 0) {
                final int size = subTasksLists.size();
                for (int i = 0; i < size; i++) {
                    View subTaskView = mInflater.inflate(R.layout.subtask_row, null);
                    View txtSubTaskName = subTaskView.findViewById(R.id.txtSubTaskName);
                    View crossSign = subTaskView.findViewById(R.id.imgSubtaskCross);
                    // Hides the txtSubTaskName and cross views from the inflated subtask_row and
                    // shows txt_SubTaskName instead.
                    txtSubTaskName.setVisibility(View.GONE);
                    crossSign.setVisibility(View.GONE);
                    TextView txt_SubTaskName = subTaskView.findViewById(R.id.txt_SubTaskName);
                    final ImageView imgTask = subTaskView.findViewById(R.id.imgTask);
                    final LinearLayout llSubTaskList = subTaskView.findViewById(R.id.llSubTaskList);
                    txt_SubTaskName.setVisibility(View.VISIBLE);
                    txt_SubTaskName.setText("" + subTasksLists.get(i).get("task"));
                    // The cast unboxes "status", which must be a JSON boolean. Strike-through and
                    // the checked image are only set when it is true; each sub-task view is
                    // freshly inflated, so nothing needs clearing when it is false.
                    if ((boolean) subTasksLists.get(i).get("status")) {
                        txt_SubTaskName.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        imgTask.setImageResource(R.drawable.checked);
                    }
                    // The tag carries this sub task's index into the shared click handler, since
                    // the loop variable itself is not stored on the view.
                    imgTask.setTag(i);
                    imgTask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int i = (int) view.getTag();
                            ImageView mimgTask = (ImageView) view;
                            // Decodes again from this row's current data instead of using
                            // subTasksLists, which a later bind of another row may have replaced.
                            Object subTasks = mtasks.get(position).get("sub_tasks");
                            if (!TextUtils.isEmpty(subTasks.toString())) {
                                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType();
                                subTasksLists = gson.fromJson(subTasks.toString(), type);
                            }
                            // Flips the status and the icon together. For example, a sub task with
                            // status true shows the unchecked image and is sent back with status
                            // false.
                            if ((Boolean) subTasksLists.get(i).get("status")) {
                                mimgTask.setImageResource(R.drawable.unchecked);
                                subTasksLists.get(i).put("status", false);
                            } else {
                                mimgTask.setImageResource(R.drawable.checked);
                                subTasksLists.get(i).put("status", true);
                            }
                            // Sends the full re-encoded list, not just the changed entry, so the
                            // callback can store it as the row's new sub_tasks value.
                            select.subTask(position, gson.toJson(subTasksLists));
                        }
                    });
                    llSubTaskList.setTag(i);
                    llSubTaskList.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Final so the dialog's confirm handler below can use the index that
                            // was long-pressed.
                            final int i = (int) view.getTag();
                            Object subTasks = mtasks.get(position).get("sub_tasks");
                            if (!TextUtils.isEmpty(subTasks.toString())) {
                                Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                }.getType();
                                subTasksLists = gson.fromJson(subTasks.toString(), type);
                            }
                            new AlertDialog.Builder(activity)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(activity.getString(R.string.delete))
                                    .setMessage(activity.getString(R.string.delete_subtask_confirmation))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Removes by index from the list decoded at long-press
                                            // time. For example, with three sub tasks, confirming
                                            // on index 1 sends a JSON list of the other two.
                                            subTasksLists.remove(i);
                                            select.deleteSubTask(position, gson.toJson(subTasksLists));
                                        }
                                    })
                                    .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            // Returning false leaves the long press unconsumed, unlike the
                            // row-level handler, which returns true.
                            return false;
                        }
                    });
                    holder.llSubTaskList.addView(subTaskView);
                }
            }
            // Detail and date views are shown or hidden on every bind because recycled holders
            // keep the visibility left by their previous row.
            if (!TextUtils.isEmpty(detail.toString())) {
                holder.txtDetail.setVisibility(View.VISIBLE);
            } else {
                holder.txtDetail.setVisibility(View.GONE);
            }
            if (Long.parseLong(timestamp.toString()) != 0) {
                holder.txtTaskDate.setVisibility(View.VISIBLE);
            } else {
                holder.txtTaskDate.setVisibility(View.GONE);
            }
            // The row's own check icon reports completion of the whole task by position.
            holder.imgTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select.complete(position);
                }
            });

            // A long press on the row asks for confirmation before the callback deletes the task.
            holder.llMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity.getString(R.string.delete))
                            .setMessage(activity.getString(R.string.delete_task_confirmation))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    select.delete(position);
                                }
                            })
                            .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();


                    // Returning true consumes the long press, so the tap handler set next does not
                    // also open the task detail.
                    return true;
                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain tap on the row asks the callback to open this task's detail.
                    select.taskDetail(position);
                }
            });

        } catch (Exception e) {
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mtasks.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTaskName, txtTaskDate, txtDetail;
        ImageView imgTask;
        LinearLayout llMain, llSubTaskList;

        /**
         * Looks up the row's views once per holder, so binding only sets their values.
         */
        ViewHolder(View itemView) {
            super(itemView);
            txtTaskName = itemView.findViewById(R.id.txtTaskName);
            txtTaskDate = itemView.findViewById(R.id.txtTaskDate);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            imgTask = itemView.findViewById(R.id.imgTask);
            llMain = itemView.findViewById(R.id.llMain);
            llSubTaskList = itemView.findViewById(R.id.llSubTaskList);

        }
    }


    /**
     * Each method receives the adapter position captured when the row was bound; subTask and
     * deleteSubTask also receive the row's complete new sub-task list as a JSON string.
     */
    public interface Select {
        void complete(int pos);

        void delete(int pos);

        void subTask(int pos, String json);

        void deleteSubTask(int pos, String json);

        void taskDetail(int pos);
    }

}
