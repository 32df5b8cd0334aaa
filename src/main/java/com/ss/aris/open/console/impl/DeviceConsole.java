package com.ss.aris.open.console.impl;

import com.ss.aris.open.console.Console;

/**
 * A console on the device's own screen, which can clear itself and refresh the pipes it shows.
 */
public interface DeviceConsole extends Console {

    /** Clears the display, the results and the input. */
    void clear();

    /** Reloads the items of the base pipe with this display name. */
    void notifyByName(String name);
}
