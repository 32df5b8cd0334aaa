/*
 * A Console that does nothing: every void method ignores its arguments, and callbacks passed in
 * are never called. Code that waits on one for input, a permission or a result never continues.
 * getLastInput gives an empty string and getOutputCallback gives a callback that does nothing.
 */
package com.talsavia.piping.home.guide;

import android.content.Intent;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;

public final class EmptyConsole implements Console {

    @Override
    public void display(String content) {

    }

    @Override
    public void display(String content, Pipe pipe) {

    }

    @Override
    public String getLastInput(int parameter) {
        return "";
    }

    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean enableHistory) {

    }

    @Override
    public void waitForPasswordInput(SingleLineInputCallback callback, boolean enableHistory) {

    }

    @Override
    public void shareIntentByScript(String script) {

    }

    @Override
    public void waitForCharacterInput(CharacterInputCallback callback) {

    }

    @Override
    public void runScript(String script, OnEnterListener listener) {

    }

    @Override
    public void input(String text) {

    }

    @Override
    public void input(String content, OnMessageDisplayedCallback callback) {

    }

    @Override
    public void hold(Pipe pipe, String content) {

    }

    @Override
    public void releaseInput() {

    }

    @Override
    public void intercept() {

    }

    @Override
    public void setIndicator(String s) {

    }

    @Override
    public void requestPermission(String[] strings, PermissionCallback callback) {

    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        // A new callback is made on each call; its onFinished ignores the script and the message.
        return new BasePipe.OutputCallback() {
            @Override
            public void onFinished(String script, CharSequence msg) {

            }
        };
    }

    @Override
    public IPipeManager getPipeManager() {
        // The result is always null, so a caller that uses it without checking throws
        // NullPointerException.
        return null;
    }

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {

    }

    @Override
    public void showInputMethod() {

    }

    @Override
    public void blockInput() {

    }
}
