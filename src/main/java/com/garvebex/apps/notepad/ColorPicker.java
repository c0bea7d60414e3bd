/*
 * Lets the user pick one entry of the Note.ColorStr palette and reports it as an index. onCreate
 * inflates the layout, installs PaletteAdapter and then the click handler. Because the adapter's
 * positions match ColorStr indexes one-to-one, the handler can pass the tapped position on
 * unchanged. The dialog keeps no selection state; each tap is reported at once.
 */
package com.garvebex.apps.notepad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garvebex.apps.notepad.provider.Note;

/**
 * A dialog showing the Note.ColorStr palette as a grid. Tapping a colour reports its index into
 * Note.ColorStr to the listener and closes the dialog.
 */
public class ColorPicker extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * May be null; a tap then only closes the dialog.
     */
    private final OnColorChangedListener mListener;

    /**
     * initialColor is the index the callers start from (they pass 0); every colour is offered.
     */
    public ColorPicker(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_color);
        setContentView(R.layout.color_pallete);

        GridView palette = findViewById(R.id.color_palette);
        // Adapter position equals ColorStr index, which is what lets onItemClick report position
        // directly as the chosen colour.
        palette.setAdapter(new PaletteAdapter(getContext()));
        palette.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.colorChanged(position);
                }
                // Dismissed after every tap, whether or not a listener is set, so one dialog
                // yields at most one choice.
                dismiss();
            }
        });
    }

    /**
     * One cell per ColorStr entry; getItem returns the colour string itself and getItemId the
     * position.
     */
    private class PaletteAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        PaletteAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Note.ColorStr.length;
        }

        @Override
        public Object getItem(int position) {
            return Note.ColorStr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when GridView supplies one, and only new cells are
            // inflated; the swatch colour is then set on every call because a reused cell still
            // shows its previous colour.
            View cell = convertView;
            if (cell == null) {
                cell = mInflater.inflate(R.layout.colot_pallete_item, parent, false);
            }
            // The swatch sits inside a grey frame, so light colours show on the dialog too.
            cell.findViewById(R.id.colorblock).setBackgroundColor(Color.parseColor(Note.ColorStr[position]));
            // Screen readers announce the colour string for each swatch.
            cell.setContentDescription(Note.ColorStr[position]);
            return cell;
        }
    }
}
