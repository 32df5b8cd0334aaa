package com.ss.aris.open.console.text;

/**
 * Hears a click on a text the console shows; gets the text.
 */
public interface OnTextClickListener {
    void onTextClicked(String text);
}
