package com.ss.aris.open.console.impl;

import android.graphics.Typeface;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A console on the device's own screen, which can clear itself and refresh the pipes it shows.
 */
public interface DeviceConsole extends Console {

    /** Clears the display, the results and the input. */
    void clear();

    /** Refreshes what the display shows for the pipe. */
    void notify(Pipe pipe);

    /** Reloads the items of the base pipe with this display name. */
    void notifyByName(String name);

    Typeface getTypeface();
}
