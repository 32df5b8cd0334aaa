package indi.shinado.piping.console.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * The console's output. Text goes in either at once through displayText or through typeText,
 * which takes its own finish callback, typing option and click listener.
 */
public interface IDisplayView {

    void init(Context context, Console console, AbsPipeManager pipeManager, View parentView);

    void setTypeface(Typeface typeface);

    void setTextSize(float size);

    void setTextColor(int color);

    void displayText(String text, Pipe pipe);

    void typeText(String text, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener);

    /** The text of the item at this position counted from the bottom (0 is the last). */
    String getItemText(int position);

    /** Shows again what the output says about the pipe (its scripts run again). */
    void notifyPipe(Pipe pipe);

    /** Removes the output; the init text stays unless all. */
    void clear(boolean all);

    void scrollToBottom();

    void setVisible(boolean visible);

    void onResume();

    void onPause();

    void destroy();
}
