package com.ss.aris.open.console.functionality;

import android.view.View;
import android.widget.TextView;

import com.ss.aris.open.console.InputCallback;

/**
 * A console's input line and display as views: callbacks on the input, views shown in place of
 * the text.
 */
public interface IConsole {

    void addInputCallback(InputCallback callback);

    void removeInputCallback(InputCallback callback);

    TextView getDisplayTextView();

    void display(View view);

    void replaceCurrentView(View view);

    void reshowTerminal();

    /** The InputType of the input field. */
    int getInputType();

    void setInputType(int type);
}
