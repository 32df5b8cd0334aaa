package com.ss.aris.open.console.text;

/**
 * Hears that a message has been typed out on the console.
 */
public interface OnMessageDisplayedCallback {
    void onMessageDisplayed();
}
