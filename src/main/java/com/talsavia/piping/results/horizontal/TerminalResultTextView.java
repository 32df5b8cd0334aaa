package com.talsavia.piping.results.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ss.aris.open.results.IResultTextView;

/**
 * A result in the result bar. An emphasised result is a chip filled with its kind's colour, the
 * others are text in that colour; a short line at the right edge links a result to the one it
 * feeds (INPUT), at the left edge to the one that feeds it (OUTPUT).
 */
public class TerminalResultTextView extends AppCompatTextView {

    private final Paint linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IResultTextView.Type type = IResultTextView.Type.NONE;

    public TerminalResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setup(int tintColor, boolean tints, IResultTextView.Type layoutType) {
        if (tints) {
            setBackgroundColor(tintColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(tintColor);
        }
        linkPaint.setColor(tintColor);
        type = layoutType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f, l = getPaddingLeft() / 2f;
        if (type == IResultTextView.Type.OUTPUT || type == IResultTextView.Type.BOTH) {
            canvas.drawLine(0, y, l, y, linkPaint);
        }
        if (type == IResultTextView.Type.INPUT || type == IResultTextView.Type.BOTH) {
            canvas.drawLine(getWidth() - l, y, getWidth(), y, linkPaint);
        }
    }
}
