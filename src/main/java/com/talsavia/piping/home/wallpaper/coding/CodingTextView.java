/*
 * Types text into the view one character every 30 ms by reposting a single Runnable on the view's
 * queue; a non-null text field marks a run under way. Each newline typed calls the newline
 * callback, and reaching the end clears text before calling the finish callback, so a new
 * startTyping is accepted from then on.
 */
package com.talsavia.piping.home.wallpaper.coding;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Types a text out one character at a time; a run can be paused and resumed.
 */
public class CodingTextView extends AppCompatTextView {

    private static final long DELAY = 30;

    public interface OnNewlineCallback {
        void onNewline();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    private String text;
    private int index;
    private boolean paused;
    private OnNewlineCallback newlineCallback;
    private OnFinishCallback finishCallback;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (index >= text.length()) {
                text = null;
                finishCallback.onFinish();
                return;
            }
            char c = text.charAt(index++);
            append(String.valueOf(c));
            if (c == '\n') newlineCallback.onNewline();
            postDelayed(this, DELAY);
        }
    };

    public CodingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Types text from the top; false, doing nothing, while a run is under way (paused or not). */
    public boolean startTyping(String text, OnNewlineCallback newlineCallback, OnFinishCallback finishCallback) {
        if (this.text != null) return false;
        this.text = text;
        this.newlineCallback = newlineCallback;
        // Both callbacks are called without a null check, so neither may be null.
        this.finishCallback = finishCallback;
        index = 0;
        paused = false;
        setText("");
        post(step);
        return true;
    }

    public void pauseTyping() {
        paused = true;
        // Removing the queued step stops typing at the current index, which resumeTyping posts
        // again from.
        removeCallbacks(step);
    }

    public void resumeTyping() {
        if (paused) {
            paused = false;
            post(step);
        }
    }
}
