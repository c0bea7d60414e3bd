/*
 * Draws the same ruled paper as the editable field, but for read-only text: gray rules at each
 * baseline, running to the view's bottom.
 */
package com.garvebex.apps.notepad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineTextView extends TextView {

    private static Paint linePaint;

    static {
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public LineTextView(Context context) {
        super(context);

    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect();
        final int x = getLineBounds(0, rect);
        final int h = getLineHeight();
        // Takes the larger of the line count and the number of line heights that fit in the view,
        // so long text keeps being ruled and short text still gets lines to the bottom.
        final int count = Math.max(getLineCount(), getHeight()/h);

        for (int i = 0; i < count; i++) {
            canvas.drawLine(rect.left, x + (h * i), rect.right, x + (h * i),
                    linePaint);
        }

        // Called after the rules are drawn so the text paints on top of them.
        super.onDraw(canvas);
    }

}
