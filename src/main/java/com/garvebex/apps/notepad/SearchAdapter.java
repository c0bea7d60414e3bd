/*
 * Binds search results from a notes cursor into list rows, showing for each row only the text that
 * matches the search string. getView lets SimpleCursorAdapter bind the row first, then sets the
 * title, the font from the fontType preference, a type and priority icon and the colour block, and
 * calls setBodyText for the body. For task lists (type 1) the body is JSON parsed with Gson;
 * matching list name, task, detail and sub task strings are collected in mStringList, deduplicated
 * and joined with commas. Other notes show their body unchanged.
 */
package com.garvebex.apps.notepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.garvebex.apps.notepad.provider.Note;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends SimpleCursorAdapter {
    private int[] colors = new int[]{ 0x30FFFFFF, 0x30A0CFEC };

    Context ctx;
    int layout;
    private Gson gson = new Gson();
    /**
     * Text every row is matched against; it is set once in the constructor, so a new search needs
     * a new adapter.
     */
    String searchString;

    public SearchAdapter(Context context, int layout, Cursor c, String[] from,
                         int[] to,String searchString) {
        super(context, layout, c, from, to);
        this.ctx = context;
        this.layout = layout;
        this.searchString = searchString;
    }


    /**
     * Scratch list of matches, replaced at the start of each setBodyText call, so it holds only
     * the matches of the row bound last.
     */
    ArrayList<String> mStringList = new ArrayList<String>();
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super binds the from/to columns first; the lines below then overwrite the title and body
        // with their own values.
        View v = super.getView(position, convertView, parent);

        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
            // The font name comes from the fontType preference, with "DEFAULT" when unset, and is
            // read again for each row bound.
            Typeface typeFace = Util.getTypeFace(v.getContext().getAssets(), prefs.getString("fontType", "DEFAULT"));

            TextView title = v.findViewById(R.id.title);
            TextView body = v.findViewById(R.id.body);
            title.setTypeface(typeFace);
            body.setTypeface(typeFace);

            title.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("title")));
            setBodyText(cursor.getString(cursor
                            .getColumnIndexOrThrow("body")), body,
                    cursor.getInt(cursor
                            .getColumnIndexOrThrow("type")), v);
            int priority = cursor.getInt(cursor
                    .getColumnIndexOrThrow("priority"));
            ImageView imageView = v.findViewById(R.id.typ_image);
            try {
                // Priority 0 uses the plain task or note icon by type. Any other priority indexes
                // Note.priority_task or Note.priority_notes, so a priority outside those arrays
                // throws, is caught and logged, and the view keeps whatever icon it already had.
                if (priority == 0) {
                    if (cursor.getInt(cursor
                            .getColumnIndexOrThrow("type")) == 1) {
                        imageView
                                .setImageResource(R.drawable.icon_tab_task_selected);
                    } else {
                        imageView.setImageResource(R.drawable.add_note);
                    }
                } else {
                    if (cursor.getInt(cursor
                            .getColumnIndexOrThrow("type")) == 1) {
                        imageView.setImageResource(Note.priority_task[priority]);
                    }
                    else {
                        imageView.setImageResource(Note.priority_notes[priority]);
                    }
                }
            } catch (Exception n) {
                Log.e("Note Type not found", "=====");
            }
            ViewGroup colorblock = v.findViewById(R.id.colorblock);
            // The color column goes to Util.getColor with "#FFFFFF" passed as the second argument.
            colorblock.setBackgroundColor(Util.getColor(cursor.getString(cursor
                            .getColumnIndexOrThrow("color")), "#FFFFFF")
            );
        }
        return v;
    }

    /**
     * Fills the body view. Type 1 rows are task lists stored as JSON; every other type is shown as
     * plain text. The view is hidden when the result is empty.
     */
    private void setBodyText(String text, TextView view, int type, View v) {
        mStringList = new ArrayList<String>();
        if(type == 1) {
            // task list: collect the matching list name, tasks, details and sub tasks
            ArrayList<String> tasks = new ArrayList<String>();
            ArrayList<HashMap<String, Object>> subTasks =new ArrayList<HashMap<String, Object>>();
            Type mapType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            if (!TextUtils.isEmpty(text)) {
                try {
                    HashMap<String, Object> dataMap = gson.fromJson(text, mapType);
                    String listName = (String) dataMap.get("list_name");
                    // The list name uses a case-sensitive contains, while tasks and details below
                    // use a case-insensitive literal match. The placeholder "<Untitled>" is never
                    // shown as a match.
                    if(listName.contains(searchString)&&!listName.equals("<Untitled>")) {
                        mStringList.add(listName);
                    }


                    Type listType = new TypeToken<ArrayList<HashMap<String, Object>>>() {
                    }.getType();
                    if (dataMap.get("complete_tasks") != null) {
                        // Nested values come out of the first parse as plain objects, so each is
                        // turned back into text with toString and parsed again as a list of maps.
                        ArrayList<HashMap<String, Object>> complete_tasks = gson.fromJson(dataMap.get("complete_tasks").toString(), listType);
                        for (int i = 0; i < complete_tasks.size(); i++) {
                            String taskName = (String) complete_tasks.get(i).get("task");
                            String detailName = (String) complete_tasks.get(i).get("detail");
                            // Pattern.quote makes searchString literal, so a search for "a.b"
                            // matches only that text, and CASE_INSENSITIVE lets "milk" find
                            // "Milk".
                            Pattern p = Pattern.compile(Pattern.quote(searchString),
                                    Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(taskName);
                            if(m.find()&&!taskName.equals("<Untitled>")) {
                                mStringList.add(taskName);
                            }
                            p = Pattern.compile(Pattern.quote(searchString),
                                    Pattern.CASE_INSENSITIVE);
                            m = p.matcher(detailName);
                            if(m.find()&&!detailName.equals("<Untitled>")) {
                                mStringList.add(detailName);
                            }

                            Object subObject = complete_tasks.get(i).get("sub_tasks");
                            if (!TextUtils.isEmpty(subObject.toString())) {
                                subTasks = gson.fromJson(subObject.toString(), listType);
                            }

                            // Sub tasks are checked with the same task and detail rule as their
                            // parent.
                            for (int j = 0; j < subTasks.size(); j++) {
                                taskName = (String) subTasks.get(j).get("task");

                                p = Pattern.compile(Pattern.quote(searchString),
                                        Pattern.CASE_INSENSITIVE);
                                m = p.matcher(taskName);
                                if(m.find()&&!taskName.equals("<Untitled>")) {
                                    mStringList.add(taskName);
                                }


                                detailName = (String) subTasks.get(j).get("detail");

                                p = Pattern.compile(Pattern.quote(searchString),
                                        Pattern.CASE_INSENSITIVE);
                                m = p.matcher(detailName);
                                if(m.find()&&!detailName.equals("<Untitled>")) {
                                    mStringList.add(detailName);
                                }
                            }
                        }
                    }


                    // Open tasks in list_tasks go through the same matching as complete_tasks.
                    if (dataMap.get("list_tasks") != null) {
                        ArrayList<HashMap<String, Object>> list_tasks = gson.fromJson(dataMap.get("list_tasks").toString(), listType);
                        for (int i = 0; i < list_tasks.size(); i++) {
                            String taskName = (String) list_tasks.get(i).get("task");
                            String detailName = (String) list_tasks.get(i).get("detail");
                            Pattern p = Pattern.compile(Pattern.quote(searchString),
                                    Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(taskName);
                            if(m.find()&&!taskName.equals("<Untitled>")) {
                                mStringList.add(taskName);
                            }

                            p = Pattern.compile(Pattern.quote(searchString),
                                    Pattern.CASE_INSENSITIVE);
                            m = p.matcher(detailName);
                            if(m.find()&&!detailName.equals("<Untitled>")) {
                                mStringList.add(detailName);
                            }
                            Object subObject = list_tasks.get(i).get("sub_tasks");
                            if (!TextUtils.isEmpty(subObject.toString())) {
                                subTasks = gson.fromJson(subObject.toString(), listType);
                            }

                            for (int j = 0; j < subTasks.size(); j++) {
                                taskName = (String) subTasks.get(j).get("task");
                                p = Pattern.compile(Pattern.quote(searchString),
                                        Pattern.CASE_INSENSITIVE);
                                m = p.matcher(taskName);
                                if(m.find()&&!taskName.equals("<Untitled>")) {
                                    mStringList.add(taskName);
                                }
                                detailName = (String) subTasks.get(j).get("detail");
                                p = Pattern.compile(Pattern.quote(searchString),
                                        Pattern.CASE_INSENSITIVE);
                                m = p.matcher(detailName);
                                if(m.find()&&!detailName.equals("<Untitled>")) {
                                    mStringList.add(detailName);
                                }
                            }
                        }
                    }

                }catch (Exception e){
                    // Any parse or cast failure, such as a missing field, is logged and ends the
                    // scan; matches already collected are still shown.
                    Log.e("Exception"," ="+e.toString());
                }
            }
            // remove duplicates
            Set<String> s = new HashSet<String>();
            // Passing the matches through a HashSet drops duplicates but also loses their order,
            // so two matches may be joined as "Milk,Buy milk" or the other way round.
            s.addAll(mStringList);
            mStringList.clear();
            mStringList.addAll(s);
            String foundTexts = Joiner.on(",").join(mStringList);
            Log.e("Found letters--", " ="+foundTexts);
            view.setText(foundTexts);
            view.setVisibility(View.VISIBLE);
            // An empty join means nothing matched, so the body is hidden.
            if(TextUtils.isEmpty(foundTexts))
                view.setVisibility(View.GONE);
        }
        else {
            // Non-task notes show their full body text.
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(text))
                view.setVisibility(View.GONE);
        }
    }

}
