package com.ss.aris.open.console;

/**
 * Hears that a script run on the console has been entered.
 */
public interface OnEnterListener {
    void onEnter();
}
