/*
 * Binds rows of the main notes list from a cursor. SimpleCursorAdapter fills the mapped columns,
 * then getView applies the font from the fontType preference to both text views, picks a type and
 * priority icon, and tints the colour block from the color column. Every step is wrapped in try
 * blocks, so a failure leaves the row as the superclass bound it.
 */
package com.garvebex.apps.notepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvebex.apps.notepad.provider.Note;

public class SpecialAdapter extends SimpleCursorAdapter {
    private int[] colors = new int[] {0x30FFFFFF, 0x30A0CFEC};

    Context ctx;
    int layout;

    public SpecialAdapter(Context context, int layout, Cursor c, String[] from,
                          int[] to) {
        super(context, layout, c, from, to);
        this.ctx = context;
        this.layout = layout;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        try {
            // A failure anywhere in this block, such as a missing column, is swallowed, and the
            // row keeps what super.getView produced.
            Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                Typeface typeFace = Util.getTypeFace(v.getContext().getAssets(), prefs.getString("fontType", "DEFAULT"));

                // The title and body keep the text the superclass bound; only their font is
                // changed here.
                TextView title = v.findViewById(android.R.id.text1);
                TextView body = v.findViewById(android.R.id.text2);
                title.setTypeface(typeFace);
                body.setTypeface(typeFace);
                int priority =  cursor.getInt(cursor
                        .getColumnIndexOrThrow("priority"));
                ImageView imageView = v.findViewById(R.id.typ_image);

                try{
                    // Priority 0 shows the plain task or note icon by type. Other values index the
                    // priority arrays in Note, and an out-of-range value is caught and logged.
                    if (priority == 0) {
                        if (cursor.getInt(cursor
                                .getColumnIndexOrThrow("type")) == 1) {
                            imageView.setImageResource(R.drawable.icon_tab_task_selected);
                        }
                        else {
                            imageView.setImageResource(R.drawable.notes);
                        }
                    } else {
                        if (cursor.getInt(cursor
                                .getColumnIndexOrThrow("type")) == 1) {
                            imageView.setImageResource(Note.priority_task[priority]) ;
                        } else {
                            imageView.setImageResource(Note.priority_notes[priority]) ;
                        }
                    }
                }catch (Exception n){
                    Log.e("Note Type not found", "=====");
                }
                try {
                    ViewGroup colorblock = v.findViewById(R.id.colorblock);
                    colorblock.setBackgroundColor(Util.getColor(cursor.getString(cursor
                                    .getColumnIndexOrThrow("color")), "#FFFFFF")
                    );
                }catch (Exception ex) { }


            }

        }catch (Exception ex) {
        }

        return v;
    }

}
