/*
 * Draws an editable text field as ruled paper, with gray lines painted beneath the text from the
 * first line down to the bottom of the view.
 */
package com.garvebex.apps.notepad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    private static Paint linePaint;

    static {
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public LineEditText(Context context) {
        super(context);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect();
        // This is the first line's baseline; each later rule sits one line height further down.
        final int x = getLineBounds(0, rect);
        final int h = getLineHeight();
        // Covers the view's full height even with few lines: a height of 600 and a line height of
        // 50 give 12 rules.
        final int count = Math.max(getLineCount(), getHeight()/h);

        for (int i = 0; i < count; i++) {
            canvas.drawLine(rect.left, x + (h * i), rect.right, x + (h * i),
                    linePaint);
        }

        super.onDraw(canvas);
    }
}
