/*
 * Main screen that queries the notes provider and shows either the full list or the search hits.
 * onCreate binds views and handlers once. onResume rebuilds the full list from the current
 * preferences and reapplies the search text, so changes made in other screens or settings appear
 * on return. mListView holds the full list and mSearchListView the hits; both share the open and
 * long-press handlers, and search toggles which one is visible, together with mEmptyView. Each
 * adapter owns a cursor that is replaced through changeCursor, which closes the previous one.
 */
package com.garvebex.apps.notepad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvebex.apps.notepad.common.MediaAPI;
import com.garvebex.apps.notepad.provider.Note;
import com.garvebex.apps.notepad.trash.NoteTrashList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start screen: all notes and task lists, sorted by the sortOrder / sortAscending settings,
 * with a search over title and body and buttons for a new note, a new task list, the trash, the
 * settings and the export.
 */
public class NoteList extends AppCompatActivity {

    /**
     * Order matters: search reads a row's id with getString(0), so _id must stay first, and type
     * must be present for the open handler and the view binder.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "created", "title", "body", "color", "priority", "type"
    };

    /**
     * Sort column per sortOrderValues entry ("0" .. "3"). "0" (colour) has no direction.
     */
    private static final String[] SORT_COLUMNS = {
            "color", "title COLLATE NOCASE", "created", "priority"
    };
    /**
     * SORT_COLUMNS index used when the sortOrder setting is not a number or is out of range; 2
     * sorts by creation time.
     */
    private static final int DEFAULT_SORT_ORDER = 2;

    private ListView mListView;
    private ListView mSearchListView;
    private TextView mEmptyView;
    private View mSearchBar;
    private EditText mSearchText;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mListView = findViewById(android.R.id.list);
        mSearchListView = findViewById(R.id.searchList);
        mEmptyView = findViewById(R.id.empty_view);
        mSearchBar = findViewById(R.id.llMain);
        mSearchText = findViewById(android.R.id.input);

        // Shared by both lists; the row's type column decides which screen opens.
        AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                openNote(noteUri(id), c.getInt(c.getColumnIndexOrThrow("type")));
            }
        };
        AdapterView.OnItemLongClickListener editTitle = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press always opens the title editor, whatever the row's type, and
                // returning true consumes the press so no click follows.
                startActivity(new Intent(TitleEdit.EDIT_TITLE_ACTION, noteUri(id),
                        NoteList.this, TitleEdit.class));
                return true;
            }
        };
        mListView.setOnItemClickListener(open);
        mListView.setOnItemLongClickListener(editTitle);
        mSearchListView.setOnItemClickListener(open);
        mSearchListView.setOnItemLongClickListener(editTitle);

        findViewById(R.id.llAddNewNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_INSERT, Note.CONTENT_URI,
                        NoteList.this, NoteEdit.class));
            }
        });
        findViewById(R.id.llAddNewTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task list gets only the collection URI; an existing one is opened with its
                // row URI (see openNote).
                startActivity(new Intent(NoteList.this, TasksActivity.class).setData(Note.CONTENT_URI));
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the bar clears the text first, which fires afterTextChanged and so
                // search(""), restoring the full list.
                if (mSearchBar.getVisibility() == View.VISIBLE) {
                    mSearchText.setText("");
                    mSearchBar.setVisibility(View.GONE);
                } else {
                    mSearchBar.setVisibility(View.VISIBLE);
                    mSearchText.requestFocus();
                }
            }
        });
        findViewById(R.id.trash_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoteList.this, NoteTrashList.class));
            }
        });
        findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoteList.this, Preferences.class));
            }
        });
        findViewById(R.id.export_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaAPI.mediaAPI(NoteList.this);
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clear when the bar closes, re-runs the provider
                // queries in search.
                search(s.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: showList installs the fresh adapter first, so that with empty search text
        // search reads mListView.getCount() from the new data.
        showList();
        search(mSearchText.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // Passing null makes each CursorAdapter close its current cursor before the activity goes
        // away.
        changeCursor(mListView, null);
        changeCursor(mSearchListView, null);
        super.onDestroy();
    }

    private static Uri noteUri(long id) {
        // Row URI as CONTENT_URI plus the id as a path segment; for example, id 12 appends "12".
        return Note.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    private void openNote(Uri uri, int type) {
        // type 1 marks a task list; every other value opens the plain note editor.
        if (type == 1) {
            startActivity(new Intent(this, TasksActivity.class).setData(uri).putExtra("fromEdit", true));
        } else {
            startActivity(new Intent(Intent.ACTION_EDIT, uri, this, NoteEdit.class));
        }
    }

    private String sortOrder() {
        int order;
        try {
            // The setting is stored as a string; a non-numeric value falls back to the default
            // here, and sortClause handles numbers out of range.
            order = Integer.parseInt(mPreferences.getString("sortOrder", "2"));
        } catch (NumberFormatException e) {
            order = DEFAULT_SORT_ORDER;
        }
        return sortClause(order, mPreferences.getBoolean("sortAscending", true));
    }

    /** The ORDER BY of a sortOrder value and the ascending setting; "0" (colour) has no direction. */
    public static String sortClause(int order, boolean ascending) {
        // An out-of-range order falls back to creation time instead of failing on the array index.
        if (order < 0 || order >= SORT_COLUMNS.length) {
            order = DEFAULT_SORT_ORDER;
        }
        if (order == 0) {
            // Colour order ignores sortAscending and always sorts ascending; _id breaks ties
            // between rows of the same colour.
            return SORT_COLUMNS[0] + ", _id";
        }
        String direction = ascending ? " ASC" : " DESC";
        // For example, order 1 descending gives "title COLLATE NOCASE DESC, _id DESC"; the _id
        // tie-breaker follows the same direction.
        return SORT_COLUMNS[order] + direction + ", _id" + direction;
    }

    private int rowLayout() {
        // listItemSize true selects the larger row layout.
        return mPreferences.getBoolean("listItemSize", false) ? R.layout.row_large : R.layout.row_small;
    }

    /** (Re)loads the whole list with the current settings. */
    private void showList() {
        // The new cursor is fetched first. The current adapter then gets null, closing its old
        // cursor, before the new adapter replaces it.
        Cursor c = getContentResolver().query(Note.CONTENT_URI, PROJECTION, null, null, sortOrder());
        changeCursor(mListView, null);
        SpecialAdapter adapter = new SpecialAdapter(this, rowLayout(), c,
                new String[] {"title", "body"}, new int[] {android.R.id.text1, android.R.id.text2});
        // A task list's body is its stored JSON, so its row shows none (as in the trash).
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                // Returning false lets SimpleCursorAdapter bind the value as usual; only text2 of
                // a type 1 row is overridden.
                if (view.getId() != android.R.id.text2
                        || cursor.getInt(cursor.getColumnIndexOrThrow("type")) != 1) {
                    return false;
                }
                ((TextView) view).setText("");
                return true;
            }
        });
        mListView.setAdapter(adapter);
        mEmptyView.setText(R.string.no_notes);
        // A null cursor from the provider also counts as empty.
        mEmptyView.setVisibility(c == null || c.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the notes whose title or body contains the text, and the task lists whose title or shown
     * parts do; an empty text shows the whole list.
     */
    private void search(String text) {
        // Empty text removes the search adapter, closing its cursor, and falls back to the full
        // list built by showList.
        if (text.length() == 0) {
            changeCursor(mSearchListView, null);
            mSearchListView.setAdapter(null);
            mSearchListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.no_notes);
            mEmptyView.setVisibility(mListView.getCount() == 0 ? View.VISIBLE : View.GONE);
            return;
        }
        // LIKE wildcards in the user's text are escaped with a backslash so that they match
        // literally. The backslash itself is escaped first so the added escapes are not doubled;
        // for example, 50%_a becomes %50\%\_a%.
        String like = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // A task list's body is JSON: past its title, a task list is a hit only by the parts that
        // SearchAdapter shows for it, not by its key names.
        String where = "(title LIKE ? ESCAPE '\\' OR body LIKE ? ESCAPE '\\')";
        List<String> args = new ArrayList<>(Arrays.asList(like, like));
        // Candidates are task lists whose JSON body contains the text but whose title does not,
        // that is, lists that may match only through the JSON's key names.
        Cursor lists = getContentResolver().query(Note.CONTENT_URI, PROJECTION,
                "type = 1 AND body LIKE ? ESCAPE '\\' AND NOT title LIKE ? ESCAPE '\\'",
                new String[] {like, like}, null);
        // Throwaway adapter used only to render each candidate and see whether SearchAdapter finds
        // the text in a shown part.
        SearchAdapter parts = new SearchAdapter(this, R.layout.row_search, lists,
                new String[] {"title"}, new int[] {R.id.title}, text);
        // row is passed back as convertView, so one view is reused for every candidate.
        View row = null;
        for (int i = 0; i < parts.getCount(); i++) {
            // CursorAdapter.getView moves the lists cursor to position i, which is why
            // lists.getString(0) below reads this candidate's _id.
            row = parts.getView(i, row, mSearchListView);
            // A hidden body means no shown part matched, so the row is excluded by id from the
            // main query.
            if (row.findViewById(R.id.body).getVisibility() == View.GONE) {
                where += " AND _id != ?";
                args.add(lists.getString(0));
            }
        }
        // Closes the candidate cursor; the main query does not depend on it.
        parts.changeCursor(null);
        // For example, two excluded candidates give the where clause followed by "AND _id != ? AND
        // _id != ?", with args like, like, id1, id2.
        Cursor c = getContentResolver().query(Note.CONTENT_URI, PROJECTION, where,
                args.toArray(new String[0]), sortOrder());
        // Releases the previous search cursor before its adapter is replaced.
        changeCursor(mSearchListView, null);
        mSearchListView.setAdapter(new SearchAdapter(this, R.layout.row_search, c,
                new String[] {"title"}, new int[] {R.id.title}, text));
        mListView.setVisibility(View.GONE);
        boolean found = c != null && c.getCount() > 0;
        mSearchListView.setVisibility(found ? View.VISIBLE : View.GONE);
        // The empty view shows the no-results text only in search mode; the empty-text branch
        // restores the no-notes text.
        mEmptyView.setText(R.string.search_noresults);
        mEmptyView.setVisibility(found ? View.GONE : View.VISIBLE);
    }

    private static void changeCursor(ListView listView, Cursor cursor) {
        // Adapters that are not CursorAdapters, or no adapter at all, are left alone, so this can
        // be called before any adapter is set.
        if (listView.getAdapter() instanceof CursorAdapter) {
            ((CursorAdapter) listView.getAdapter()).changeCursor(cursor);
        }
    }
}
