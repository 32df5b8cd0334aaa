/*
 * An immutable message holding the new background style as a plain int.
 */
package com.talsavia.piping.console;

/**
 * The console background style changed.
 */
public class OnConsoleBackgroundChangeEvent {

    private final int style;

    public OnConsoleBackgroundChangeEvent(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
