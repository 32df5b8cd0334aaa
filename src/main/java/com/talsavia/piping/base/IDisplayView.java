package com.talsavia.piping.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Text goes in either at once through appendText or through typeText, which takes its own finish
 * callback, typing option and click listener.
 */
public interface IDisplayView {

    void init(Context context, Console console, View typingView);

    void setTypeface(Typeface typeface);

    void showPipe(Pipe pipe);

    void setTextSize(float size);

    void setTextColor(int color);

    void appendText(CharSequence text);

    void clear();

    void typeText(String c, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener);

    void addPipe(String pipeName, Pipe pipe);

    void setCursorVisible(boolean is);

    String getText();

    void scrollToBottom();

    void refresh();
}
