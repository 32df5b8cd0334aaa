/*
 * Draws a rectangle outline with a 2dp stroke. Its colour starts as the configured console text
 * colour, and setBoundaryColor replaces it and redraws.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import indi.shinado.piping.config.InternalConfigs;

/**
 * A rectangular frame drawn in the console text colour, or in the colour set.
 */
public class BoundaryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoundaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // For example, density 2 gives a 4px stroke.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(new InternalConfigs(context).getTextColor());
    }

    public void setBoundaryColor(int color) {
        paint.setColor(color);
        // Redraws so the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the rectangle's edge, so half of it would fall outside the view
        // and be clipped. A 4px stroke insets by 2px on every side.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
