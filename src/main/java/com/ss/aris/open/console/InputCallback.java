package com.ss.aris.open.console;

/**
 * Hears each change of a console's input line.
 */
public interface InputCallback {
    void onInput(String input);
}
