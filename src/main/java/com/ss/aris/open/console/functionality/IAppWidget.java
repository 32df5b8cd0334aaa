package com.ss.aris.open.console.functionality;

/**
 * A console that can host a widget.
 */
public interface IAppWidget {

    /** Lets the user choose the widget to show. */
    void pickWidget();
}
