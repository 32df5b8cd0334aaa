package com.ss.aris.open.console.impl;

import android.view.View;
import android.widget.PopupWindow;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A device console that can show a pipe's view over itself.
 */
public interface AdvanceConsole extends DeviceConsole {

    /** Shows view (width by height dp) for the pipe; dismissing the result closes it. */
    PopupWindow displayOverlay(View view, Pipe pipe, int width, int height, ViewEventCallback callback);

    interface ViewEventCallback {
        void onFocusChange(boolean hasFocus);

        /** Whether the overlay may close. */
        boolean onViewClosed();
    }
}
