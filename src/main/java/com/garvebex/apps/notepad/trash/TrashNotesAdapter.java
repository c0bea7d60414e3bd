/*
 * Feeds a RecyclerView from a cursor of trash rows by wrapping a CursorAdapter that holds the
 * cursor and supplies the count. For each position, onBindViewHolder moves the cursor there and
 * hands it to ViewHolder.bindCursor. That method fills in the title, background color, body and
 * icon, and wires an options popup. The popup forwards delete, restore or preview to the listener
 * with the shared cursor and the position captured at bind time. Listeners must move the cursor to
 * that position themselves before reading, since it rests on whichever row was bound last.
 */
package com.garvebex.apps.notepad.trash;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.Util;
import com.garvebex.apps.notepad.provider.Note;

public class TrashNotesAdapter extends RecyclerView.Adapter<TrashNotesAdapter.ViewHolder>{
	/**
	 * Each method receives the shared cursor unpositioned, together with the adapter position of
	 * the row whose menu was used.
	 */
	public interface OnItemClickListener {
		void onDeleteItem(Cursor cursor, int position);
		void onRestoreItem(Cursor cursor, int position);
		void onPreviewItem(Cursor cursor, int position);
	}

	private Context mContext;
	/**
	 * Wrapped for its cursor and count. Rows are inflated and bound by this adapter's own methods.
	 */
	private MyCursorAdapter mCursorAdapter;

	private final OnItemClickListener listener;

	TrashNotesAdapter(Context context, Cursor cursor, OnItemClickListener listener){
		this.mContext = context;
		this.mCursorAdapter = new MyCursorAdapter(mContext, cursor, 0);
		this.listener = listener;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout mContainer;
		Context mContext;

		ViewHolder(LinearLayout v, Context context ) {
			super(v);

			mContainer = v;
			mContext = context;
		}

		/**
		 * Precondition: the cursor is already on the row for this position. The position is
		 * captured for the popup callbacks.
		 */
		void bindCursor(final Cursor cursor, final OnItemClickListener listener, final int position) {
			final TextView textView = mContainer.findViewById(R.id.trash_title);
			textView.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("title")));

			LinearLayout bg = mContainer.findViewById(R.id.bgTrash);
			bg.setBackgroundColor(Util.getColor(cursor.getString(cursor
							.getColumnIndexOrThrow("color")),
					"#FFFFFF"));

			// Read as an int because it is used below as an array index.
			int priority = cursor.getInt(cursor
					.getColumnIndexOrThrow("priority"));

			ImageView imgType=mContainer.findViewById(R.id.imgType);
			try{
				// A note (type 0) shows its body whatever its priority; a task list shows none, so a
				// recycled row keeps no other row's body. Priority 0 shows the type icon. A
				// nonzero priority indexes the priority icon arrays; an out-of-range value is
				// caught and only logged.
				mContainer.<TextView>findViewById(R.id.trash_body).setText(cursor.getInt(cursor.getColumnIndexOrThrow("type"))==0
						? cursor.getString(cursor.getColumnIndexOrThrow("body")) : "");
				// Worked case: priority 0 with type 0 gives the notes icon and with any other type
				// the task icon. Priority 2 with type 1 uses priority_task[2], and with any type
				// other than 1 uses priority_notes[2].
				if(priority==0){
					if(cursor.getInt(cursor.getColumnIndexOrThrow("type"))==0){
						imgType.setImageResource(R.drawable.notes);
					}else{
						imgType.setImageResource(R.drawable.icon_tab_task_selected);
					}
				}else{
					if(cursor.getInt(cursor.getColumnIndexOrThrow("type"))==1){
						imgType.setImageResource(Note.priority_task[priority]);
					}else{
						imgType.setImageResource(Note.priority_notes[priority]);
					}
				}
			}
			catch(Exception ex){
				Log.e("Note Type not found", "=====");
			}



			// Each bind replaces this listener, so a recycled row's menu reports the position of
			// its latest bind.
			mContainer.findViewById(R.id.trash_item_options)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupMenu popup = new PopupMenu(mContext,
									mContainer.findViewById(R.id.trash_item_options));
							popup.inflate(R.menu.trash_item_options_menu);
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									if (item.getItemId() == R.id.delete_options) {
										// This position can go stale after a delete. The activity
										// rebinds all rows after every change, which refreshes it.
										listener.onDeleteItem(cursor, position);
									}
									else if (item.getItemId() == R.id.restore_options) {
										listener.onRestoreItem(cursor, position);
									}
									else if (item.getItemId() == R.id.preview_options) {
										listener.onPreviewItem(cursor, position);
									}
									// Reports each menu click as not consumed.
									return false;
								}
							});

							popup.show();
						}
					});
		}
	}

	/**
	 * Its bindView does nothing and its newView inflates the same row layout. RecyclerView binding
	 * goes through bindViewHolder.
	 */
	public static class MyCursorAdapter extends CursorAdapter {
		MyCursorAdapter(Context context, Cursor cursor, int flags ) {
			super(context, cursor, flags);
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_trash_with_card, parent, false);
		}

		public void bindViewHolder(ViewHolder viewHolder, final int position, Cursor cursor, final OnItemClickListener listener) {
			viewHolder.bindCursor(cursor, listener, position);
		}
	}

	@Override
	public TrashNotesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Cast to LinearLayout, so the row layout's root must be one.
		LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.activity_trash_with_card,parent,false);

		ViewHolder vh = new ViewHolder(v, mContext);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Positions the shared cursor before binding, since bindCursor reads the current row.
		this.mCursorAdapter.getCursor().moveToPosition(position);
		this.mCursorAdapter.bindViewHolder(holder, position, this.mCursorAdapter.getCursor(), this.listener);
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// Cursor row count. After the activity requeries, this reflects added or removed rows.
		return mCursorAdapter.getCount();
	}


}
