package com.ss.aris.open.console.functionality;

/**
 * Text functions of a console; ColorType names the kinds of text that have their own colour.
 */
public interface IText {

    enum ColorType {
        BASE, APP, CONTACT, PIPE, THEME
    }

    /** Reads the text shown while a pipe executes again from the settings. */
    void reloadExecutingString();
}
