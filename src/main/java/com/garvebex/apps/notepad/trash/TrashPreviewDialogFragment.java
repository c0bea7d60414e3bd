/*
 * Builds a title-less dialog showing a trashed item's title, body, and created and deleted dates,
 * all taken from the fragment arguments. Type 0 shows the body as plain text. Any other type goes
 * through generateTask, which parses the body as JSON and appends each open task with its optional
 * date, detail and subtask bullets, followed by a completed section with its count and titles.
 * Without arguments, the dialog shows the bare layout.
 */
package com.garvebex.apps.notepad.trash;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.garvebex.apps.notepad.R;
import com.garvebex.apps.notepad.Util;
import com.garvebex.apps.notepad.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TrashPreviewDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null root because the view is attached to the dialog, not to a parent layout.
		View view = getActivity().getLayoutInflater().inflate(R.layout.trash_note_preview, null);
		dialog.setContentView(view);
		
		if (getArguments() != null) {
			TextView textTitle = view.findViewById(R.id.trash_preview_title);
			textTitle.setText(getArguments().getString("title"));

			if(getArguments().getInt("type") == 0){
				TextView textBody = view.findViewById(R.id.trash_preview_body);
				textBody.setText(getArguments().getString("body"));
			}else{
				TextView txtTaskBody = view.findViewById(R.id.trash_preview_body);
				generateTask(txtTaskBody);
			}

			TextView textCreated = view.findViewById(R.id.trash_preview_created);
			// Both timestamps are passed as the stored strings. Util.getSmartDate turns them into
			// display text.
			textCreated.setText(Util.getSmartDate(getActivity(), 
					getArguments().getString("create_timestamp")));

			TextView textDeleted = view.findViewById(R.id.trash_preview_deleted);
			textDeleted.setText(Util.getSmartDate(getActivity(), 
					getArguments().getString("delete_timestamp")));
		}

		return dialog;
	}
	/**
	 * Expects the body to be a JSON object with optional "complete_tasks" and "list_tasks"
	 * entries, each a list of maps. Every open task needs "task", "timestamp", "detail" and
	 * "sub_tasks", since toString is called on each. Text is appended to whatever the view holds.
	 */
	public void generateTask(TextView txtTaskBody){

		String body=getArguments().getString("body");

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
		ArrayList<HashMap<String, Object>> listItemC = new ArrayList<>();

		HashMap<String, Object> tasksMap=null;
		if (!TextUtils.isEmpty(body)) {
			Type type = new TypeToken<HashMap<String, Object>>() {
			}.getType();
			tasksMap = new Gson().fromJson(body, type);
		}
		// An empty body, or JSON that parses to null, leaves the body view blank.
		if (tasksMap == null) {
			return;
		}

		if(tasksMap.get("complete_tasks")!=null){

			Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
			}.getType();
			// Whatever the stored value is, its string form is parsed again as a list of maps.
			listItemC = new Gson().fromJson(tasksMap.get("complete_tasks").toString(), type);

		}
		if(tasksMap.get("list_tasks")!=null){

			Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
			}.getType();
			listItem = new Gson().fromJson(tasksMap.get("list_tasks").toString(), type);

		}
		for(int j=0;j<listItem.size();j++){


			txtTaskBody.setText(txtTaskBody.getText() + "\n\n" + listItem.get(j).get("task").toString());

			// A timestamp of 0 marks a task with no date, so no date line is added.
			if(Long.parseLong(listItem.get(j).get("timestamp").toString())!=0){
			txtTaskBody.setText(txtTaskBody.getText() + "\n" + CommonUtils.getDate(Long.parseLong(listItem.get(j).get("timestamp").toString())));
			}

			txtTaskBody.setText(txtTaskBody.getText() + "\n " + listItem.get(j).get("detail").toString());

			ArrayList<HashMap<String, Object>> listItemSub = new ArrayList<>();
			// An empty "sub_tasks" string skips the bullet list for this task.
			if(!TextUtils.isEmpty(listItem.get(j).get("sub_tasks").toString())){
				Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType();
				listItemSub = new Gson().fromJson(listItem.get(j).get("sub_tasks").toString()+"\n", type);


				for(int k=0;k<listItemSub.size();k++){
					// Status must be a Boolean because it is cast. Either value appends the
					// subtask as a bullet line.
					if((Boolean)listItemSub.get(k).get("status")){
						txtTaskBody.setText(txtTaskBody.getText() + "\n  \u2022 " + listItemSub.get(k).get("task").toString());
					}
					else
					{
						txtTaskBody.setText(txtTaskBody.getText() + "\n  \u2022 " + listItemSub.get(k).get("task").toString());
					}

					// After the last subtask, a trailing line separates this task from the next.
					if(k==listItemSub.size()-1)
					{
						txtTaskBody.setText(txtTaskBody.getText() + "   \n");
					}

				}

			}
		}

		// The completed section follows the open tasks, and shows also when there are none.
		if(listItem.size()>0 || listItemC.size()>0)
		{
			// Worked case: no open tasks and three completed ones append this header with "(3)"
			// and then three title lines. Two empty lists append nothing.
			txtTaskBody.setText(txtTaskBody.getText() + "\n"+getResources().getString(R.string.completed_task)+" (" +listItemC.size() + ")"+"\n");
			for(int c=0;c<listItemC.size();c++){
				txtTaskBody.setText(txtTaskBody.getText() + "\n" + listItemC.get(c).get("task").toString());
			}
		}


	}
}
