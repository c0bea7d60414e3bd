/*
 * Binds a list of task maps to rows of R.layout.row_task, reading the task name under the "task"
 * key and showing it struck through next to a checked icon. Row events are passed by row position
 * to a Select callback: tapping the icon calls complete, tapping the row calls taskDetail, and a
 * long press opens a confirmation dialog whose confirm button calls delete. The adapter keeps the
 * caller's list rather than a copy, so the list's contents and size at bind time decide what each
 * row shows.
 */
package com.garvebex.apps.notepad.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvebex.apps.notepad.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CompleteTaskRecyclerViewAdapter extends RecyclerView.Adapter<CompleteTaskRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so getItemCount and each bind see whatever that
     * list holds when RecyclerView asks.
     */
    private ArrayList<HashMap<String, Object>> mDataset;
    private LayoutInflater mInflater;
    Select select;
    Context context;

    // data is passed into the constructor
    public CompleteTaskRecyclerViewAdapter(Context context, ArrayList<HashMap<String, Object>> data, Select select) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataset = data;
        this.select = select;
        this.context = context;
    }


    // inflates the row layout from xml when needed
    @Override
    public CompleteTaskRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_task, parent, false);
        return new CompleteTaskRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the data to each list row view
    @Override
    public void onBindViewHolder(CompleteTaskRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Any exception here is only logged. For example, a row whose "task" value is missing
        // throws at task.toString(). That row then keeps the text and listeners from whatever row
        // it last showed.
        try {
            Object task = mDataset.get(position).get("task");
            Object detail = mDataset.get(position).get("detail");
            Object timestamp = mDataset.get(position).get("timestamp");
            Object subTask = mDataset.get(position).get("sub_tasks");

            Log.e("timestamp", " =" + timestamp);

            SpannableString content = new SpannableString(task + "");
            content.setSpan(new UnderlineSpan(), 0, task.toString().length(), 0);
            holder.txtTaskName.setText(task + "");
            // setPaintFlags replaces the TextView's existing flags with strike-through alone,
            // which marks the task as completed.
            holder.txtTaskName.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);


            // The listeners capture the position passed to this bind. They are set again on every
            // bind, so a recycled holder reports its current row rather than an earlier one.
            holder.imgTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select.complete(position);
                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select.taskDetail(position);
                }
            });
            holder.llMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog is built from the constructor's context. Deletion happens only on
                    // confirm, and dismiss just closes the dialog.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(context.getString(R.string.delete))
                            .setMessage(context.getString(R.string.delete_task_confirmation))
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
                            .create().show();
                    // Returning true consumes the long click, so the release opens no task detail.
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e("CompleteTaskAdapter", "Error=" + e.toString());
        }

    }
// total number of rows

    @Override
    public int getItemCount() {
        // The row count is the list's size at the moment RecyclerView asks, so a list change must
        // be followed by a notify call before it is shown.
        return mDataset.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtTaskName,txtTaskDate,txtDetail;
        ImageView imgTask;
        LinearLayout llMain;


        ViewHolder(View itemView) {
            super(itemView);
            txtTaskName = itemView.findViewById(R.id.txtTaskName);
            txtTaskDate = itemView.findViewById(R.id.txtTaskDate);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            imgTask = itemView.findViewById(R.id.imgTask);
            llMain = itemView.findViewById(R.id.llMain);
            // The checked image is set once per holder, not per bind, because no row of this
            // adapter shows any other icon.
            imgTask.setImageResource(R.drawable.checked);



        }
    }

    /**
     * Each method receives the position captured when the row was last bound. It is an index into
     * the list given to the constructor.
     */
    public interface Select {
        void complete(int position);
        void delete(int position);
        void taskDetail(int position);
    }
}
