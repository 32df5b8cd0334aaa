/*
 * Draws short L-shaped strokes at the four corners; stroke width and colour are fixed once in the
 * constructor from the screen density and the stored text colour.
 */
package com.talsavia.piping.console;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import indi.shinado.piping.config.InternalConfigs;

/**
 * Console skin: the four corners of the console marked in the text colour.
 */
public class CornerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(new InternalConfigs(context).getTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), l = 16 * getResources().getDisplayMetrics().density;
        // Eight segments, two per corner; with density 2, l is 32 px, so the top-left pair runs
        // from 0,0 to 32,0 and from 0,0 to 0,32.
        canvas.drawLines(new float[]{0, 0, l, 0, 0, 0, 0, l, w, 0, w - l, 0, w, 0, w, l,
                0, h, l, h, 0, h, 0, h - l, w, h, w - l, h, w, h, w, h - l}, paint);
    }
}
