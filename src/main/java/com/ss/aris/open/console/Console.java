package com.ss.aris.open.console;

import android.content.Intent;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * The screen pipes talk to: it shows text, reads the user's input, runs scripts as if typed and
 * asks the system for permissions and activity results on a pipe's behalf.
 */
public interface Console {

    /** Shows content at once. */
    void display(String content);

    /** Shows content at once, linked to the pipe it is about. */
    void display(String content, Pipe pipe);

    /** A word of the last input line (by position). */
    String getLastInput(int parameter);

    void waitForSingleLineInput(SingleLineInputCallback callback, boolean enableHistory);

    void waitForPasswordInput(SingleLineInputCallback callback, boolean enableHistory);

    void shareIntentByScript(String script);

    void waitForCharacterInput(CharacterInputCallback callback);

    /** Types the script into the input and enters it; the listener hears the enter. */
    void runScript(String script, OnEnterListener listener);

    /** Types text out on the console. */
    void input(String text);

    void input(String content, OnMessageDisplayedCallback callback);

    /**
     * Types text out with the option; the callback hears the end, the listener clicks on it. A
     * console without typing effects shows the text at once.
     */
    default void input(String text, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener) {
        input(text);
        if (callback != null) callback.onTypingFinished();
    }

    /** Keeps the pipe running, showing content, until releaseInput(). */
    void hold(Pipe pipe, String content);

    void releaseInput();

    /** Stops what is being typed out. */
    void intercept();

    void setIndicator(String indicator);

    void requestPermission(String[] permissions, PermissionCallback callback);

    /** The callback that shows a pipe's output. */
    BasePipe.OutputCallback getOutputCallback();

    IPipeManager getPipeManager();

    void requestResult(Intent intent, ResultCallback callback);

    void showInputMethod();

    void blockInput();
}
