/*
 * Stand-in for the LuckyWheel library's LuckyWheel: a view drawing one coloured slice per
 * WheelItem (its bitmap and text inside), clockwise from the top. rotateWheelTo spins it until the
 * given item sits at the top, then tells the OnLuckyWheelReachTheTarget listener.
 */
package com.bluehomestudio.luckywheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LuckyWheel extends View {

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLuckyWheelReachTheTarget onReachTheTarget;

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items.addAll(wheelItems);
        invalidate();
    }

    public void setLuckyWheelReachTheTarget(OnLuckyWheelReachTheTarget listener) {
        onReachTheTarget = listener;
    }

    /**
     * index counts the items from 0, as added.
     */
    public void rotateWheelTo(int index) {
        float sweep = 360f / items.size();
        setRotation(0);
        animate().rotation(360f * 4 - (index + 0.5f) * sweep)
                .setDuration(3000)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    if (onReachTheTarget != null) {
                        onReachTheTarget.onReachTarget();
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        RectF bounds = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / items.size();
        float half = size / 10;
        for (int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            float start = -90 + i * sweep;
            paint.setColor(item.color);
            canvas.drawArc(bounds, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float x = bounds.centerX() + (float) (size / 3 * Math.cos(middle));
            float y = bounds.centerY() + (float) (size / 3 * Math.sin(middle));
            if (item.bitmap != null) {
                canvas.drawBitmap(item.bitmap, null, new RectF(x - half, y - half, x + half, y + half), null);
            }
            paint.setColor(Color.WHITE);
            paint.setTextSize(half / 2);
            canvas.drawText(item.text, x, y + half + half / 2, paint);
        }
    }
}
