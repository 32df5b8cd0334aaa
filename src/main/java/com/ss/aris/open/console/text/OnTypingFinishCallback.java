package com.ss.aris.open.console.text;

/**
 * Hears that a text has been typed out.
 */
public interface OnTypingFinishCallback {
    void onTypingFinished();
}
