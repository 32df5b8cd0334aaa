package com.ss.aris.open.console.text;

/**
 * What goes with a text to be typed out: the callback when it is done, the typing option and the
 * listener for clicks on it.
 */
public class AutoTypeTag {

    public final OnTypingFinishCallback callback;
    public final TypingOption option;
    public final OnTextClickListener listener;

    public AutoTypeTag(OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener) {
        this.callback = callback;
        this.option = option;
        this.listener = listener;
    }
}
