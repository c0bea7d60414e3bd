/*
 * Shows the rows of the local trash table and lets the user delete a row, restore it as a live
 * note, preview it, or empty the whole table. onCreate sets up the views and calls readFromDB.
 * That method opens the database, queries every trash row into one cursor kept for the activity's
 * lifetime, and either shows the empty view or builds a TrashNotesAdapter with the action
 * callbacks. Each confirmed action moves that shared cursor to its row, changes the table,
 * requeries the cursor and tells the adapter to rebind, switching to the empty view once no rows
 * remain. onDestroy closes the cursor and the helper.
 */
package com.garvebex.apps.notepad.trash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.firebase.FirestoreManager;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.storage.NoteTrashSQLiteDBHelper;

import java.util.List;

public class NoteTrashList extends Activity {
	/**
	 * Callback contract: one method receives the trashed notes as Note objects, the other reports
	 * that the trash holds none.
	 */
	public interface GetTrashList
	{
		void onTrashListReceived(List<Note> trashNotes);
		void onTrashIsEmpty();
	}
	private TextView mEmptyView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private Button mButtonDeleteAll;
	private NoteTrashSQLiteDBHelper mDbHelper;
	/**
	 * The single cursor over all trash rows. The adapter binds from it and every dialog callback
	 * reads from it, so its current row changes as the user scrolls and acts.
	 */
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_trash_list);

		//recyclerView
		mRecyclerView = findViewById(R.id.trash_recycler_view);
		mEmptyView = findViewById(R.id.empty_view);
		mButtonDeleteAll = findViewById(R.id.trash_delete_all);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		FloatingActionButton fabHome=findViewById(R.id.fab_home);
		fabHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the framework back handling directly, which finishes this activity.
				NoteTrashList.super.onBackPressed();
			}
		});
		readFromDB(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both were set by readFromDB, which onCreate always calls before the activity can be
		// destroyed.
		mCursor.close();
		mDbHelper.close();
	}
	
    private void readFromDB(final Context context) 
    {
		NoteTrashSQLiteDBHelper dbHelper = new NoteTrashSQLiteDBHelper(context);
		mDbHelper = dbHelper;
		// The database and cursor stay open for the activity's lifetime because the dialog
		// listeners below capture both; onDestroy closes them.
		final SQLiteDatabase database = dbHelper.getReadableDatabase();
    	// No selection or order, so every row comes back in table order. The column list must hold
    	// each column the adapter, dialogs and preview read, since getColumnIndexOrThrow throws on
    	// a missing one.
    	final Cursor cursor = database.query("trash", 
    			new String[] 
    			{
    				"_id", "title", 
    				"body", "priority", 
					"color", "type",
					"create_timestamp", "delete_timestamp"}, 
    			null, null, null, null, null);
    	mCursor = cursor;
    	// With no rows, no adapter is set and no delete-all listener is attached, so the button
    	// stays disabled.
    	if (cursor.getCount() == 0) {
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mButtonDeleteAll.setEnabled(false);
		}
		else {
			mAdapter = new TrashNotesAdapter(context, cursor,
					new TrashNotesAdapter.OnItemClickListener() {
						@Override
						public void onDeleteItem(final Cursor cursor, final int position) {
							String title = getString(R.string.dialog_delete_trash);
							String message = getString(R.string.delete_confirmation_trash);
							// The shared cursor may sit on whichever row was bound last, so it is
							// moved before reading the type. Type 1 switches both strings to the
							// task wording.
							cursor.moveToPosition(position);
							if(cursor.getInt(cursor.getColumnIndexOrThrow("type"))==1){
								title = getString(R.string.dialog_delete_trash_task);
								message = getString(R.string.delete_confirmation_Task);
							}
							new AlertDialog.Builder(NoteTrashList.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_delete_confirm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Moved again at confirm time, because binding other
													// rows while the dialog was open may have moved the
													// shared cursor.
													cursor.moveToPosition(position);
													database.delete("trash", "_id=" + cursor.getInt(cursor.getColumnIndexOrThrow("_id")), null);
													// requery reruns the query so the cursor drops the
													// deleted row. notifyDataSetChanged then rebinds
													// every row, which refreshes the positions the row
													// menus pass back.
													cursor.requery();
													mAdapter.notifyDataSetChanged();
													if(mAdapter.getItemCount() == 0) {
														mRecyclerView.setVisibility(View.GONE);
														mEmptyView.setVisibility(View.VISIBLE);
														mButtonDeleteAll.setEnabled(false);
													}
												}
											})
									.setNegativeButton(R.string.dialog_cancel, null)
									.create()
									.show();
						}

						@Override
						public void onRestoreItem(final Cursor cursor, final int position) {
							String title = getString(R.string.dialog_restore_trash);
							String message = getString(R.string.restore_confirmation_trash);
							cursor.moveToPosition(position);
							if(cursor.getInt(cursor.getColumnIndexOrThrow("type"))==1){
								title = getString(R.string.dialog_restore_trash_Task);
								message = getString(R.string.restore_confirmation_trash_task);
							}
							new AlertDialog.Builder(NoteTrashList.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(title)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_restore_confirm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Any exception ends the restore and is only logged.
													// The dialog still closes.
													try {
														cursor.moveToPosition(position);

														// Only title, body, color, priority and type are
														// copied into the new note. _id and both timestamps
														// are not.
														ContentValues values = new ContentValues();
														values.put("title", cursor.getString(cursor
																.getColumnIndexOrThrow("title")));
														values.put("body",
																cursor.getString(cursor
																		.getColumnIndexOrThrow("body")));
														values.put("color",
																cursor.getString(cursor
																		.getColumnIndexOrThrow("color")));
														values.put("priority",
																cursor.getString(cursor
																		.getColumnIndexOrThrow("priority")));
														values.put("type",
																cursor.getInt(cursor
																		.getColumnIndexOrThrow("type")));
														// The URI returned for the inserted note is what
														// FirestoreManager.saveNote receives.
														Uri uri = context.getContentResolver()
																.insert(Note.CONTENT_URI, values);
														FirestoreManager.saveNote(context, uri);
														// The trash row is deleted only after the insert and
														// save return, so if either throws, the row stays in
														// the trash.
														database.delete("trash", "_id=" + cursor.getInt(cursor.getColumnIndexOrThrow("_id")), null);
														cursor.requery();
														mAdapter.notifyDataSetChanged();
														if (mAdapter.getItemCount() == 0) {
															mRecyclerView.setVisibility(View.GONE);
															mEmptyView.setVisibility(View.VISIBLE);
															mButtonDeleteAll.setEnabled(false);
														}
													} catch (Exception ex) {
														Log.e("onRestoreItem", "==" + ex.toString());
													}
												}
											})
									.setNegativeButton(R.string.dialog_cancel, null)
									.create()
									.show();
						}

						@Override
						public void onPreviewItem(Cursor cursor, int position) {
							cursor.moveToPosition(position);
							// Looking up the "trash_preview" tag first means a second request,
							// such as a double tap, adds no second preview while one is attached.
							TrashPreviewDialogFragment dialog = (TrashPreviewDialogFragment) ((Activity) context).getFragmentManager()
									.findFragmentByTag("trash_preview");

							if (dialog == null) {
								dialog = new TrashPreviewDialogFragment();
								Bundle args = new Bundle();
								// These keys must match the ones TrashPreviewDialogFragment reads.
								// A type of 0 makes the body display as plain text.
								args.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
								args.putString("body", cursor.getString(cursor.getColumnIndexOrThrow("body")));
								args.putInt("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
								args.putString("create_timestamp", cursor.getString(cursor.getColumnIndexOrThrow("create_timestamp")));
								args.putString("delete_timestamp", cursor.getString(cursor.getColumnIndexOrThrow("delete_timestamp")));
								dialog.setArguments(args);


								((Activity) context).getFragmentManager().beginTransaction()
										.add(dialog, "trash_preview")
										.commitAllowingStateLoss();
							}
						}
					});
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mButtonDeleteAll.setEnabled(true);

			mButtonDeleteAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(NoteTrashList.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.dialog_delete_all)
							.setMessage(R.string.delete_all_confirmation)
							.setPositiveButton(R.string.dialog_delete_all_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Empties the table in one statement. No rows remain,
											// so the empty view is shown without checking the
											// count.
											database.execSQL("delete from trash");
											cursor.requery();
											mAdapter.notifyDataSetChanged();
											mRecyclerView.setVisibility(View.GONE);
											mEmptyView.setVisibility(View.VISIBLE);
											mButtonDeleteAll.setEnabled(false);
										}
									})
							.setNegativeButton(R.string.dialog_cancel, null)
							.create()
							.show();
				}
			});
		}
    }
}
