package com.ss.aris.open.console;

/**
 * Hears the line the user enters while a console waits for one.
 */
public interface SingleLineInputCallback {
    void onUserInput(String input);
}
