/*
 * A DeviceConsole that records what reaches it. Text passed to display, to input and to the output
 * callback is appended to shown in arrival order, and clear() only sets a flag. Every other method
 * does nothing or returns null or "", so a pipe that waits for user input, a permission answer or
 * an activity result never gets a reply. CommandConsole in CommandsTest extends this class and
 * overrides runScript, requestPermission and displayOverlay to answer those at once.
 */
package indi.shinado.piping.core;

import android.content.Intent;
import android.graphics.Typeface;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.List;

/** A console that records what reaches it. */
class TestConsole implements DeviceConsole {
    /**
     * Both display overloads, both input overloads and the output callback append here; the pipe,
     * the OnMessageDisplayedCallback and onFinished's script argument are dropped.
     */
    final List<String> shown = new ArrayList<>();
    /**
     * clear() sets only this flag; shown keeps its entries.
     */
    boolean cleared;
    /**
     * The same instance is returned on every getOutputCallback call, so everything pipes report
     * through it ends up in shown.
     */
    private final BasePipe.OutputCallback output = new BasePipe.OutputCallback() {
        @Override
        public void onFinished(String script, CharSequence msg) {
            shown.add(msg.toString());
        }
    };

    @Override public void clear() { cleared = true; }
    @Override public void notifyByName(String name) { }
    @Override public void notify(Pipe pipe) { }
    @Override public Typeface getTypeface() { return null; }
    @Override public void display(String content) { shown.add(content); }
    @Override public void display(String content, Pipe pipe) { shown.add(content); }
    /**
     * Returns "" whatever parameter is asked for.
     */
    @Override public String getLastInput(int parameter) { return ""; }
    @Override public void waitForSingleLineInput(SingleLineInputCallback callback, boolean enableHistory) { }
    @Override public void waitForPasswordInput(SingleLineInputCallback callback, boolean enableHistory) { }
    @Override public void shareIntentByScript(String script) { }
    @Override public void waitForCharacterInput(CharacterInputCallback callback) { }
    /**
     * Never calls the OnEnterListener, so anything waiting on the script does not continue here.
     */
    @Override public void runScript(String script, OnEnterListener listener) { }
    @Override public void input(String text) { shown.add(text); }
    @Override public void input(String content, OnMessageDisplayedCallback callback) { shown.add(content); }
    @Override public void hold(Pipe pipe, String content) { }
    @Override public void releaseInput() { }
    @Override public void intercept() { }
    @Override public void setIndicator(String s) { }
    /**
     * The callback is never invoked, so work that waits for permission stops here.
     */
    @Override public void requestPermission(String[] strings, PermissionCallback callback) { }
    @Override public BasePipe.OutputCallback getOutputCallback() { return output; }
    /**
     * Pipes that ask the console for a manager get null.
     */
    @Override public IPipeManager getPipeManager() { return null; }
    @Override public void requestResult(Intent intent, ResultCallback callback) { }
    @Override public void showInputMethod() { }
    @Override public void blockInput() { }
}
