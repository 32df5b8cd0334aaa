/*
 * Draws a 1dp rectangle outline around the text after the text itself. It reads the text colour on
 * every draw, so the frame follows setTextColor.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView framed by a rectangle in its own text colour.
 */
public class RectTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read here rather than in the constructor, so a text colour set later also reaches the
        // frame.
        paint.setColor(getCurrentTextColor());
        // The right and bottom edges stop one pixel short. For a width of 100 the line runs from x
        // 0 to 99, the last column inside the view.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
