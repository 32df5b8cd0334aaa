/*
 * Contract for a view that lists pipes: init attaches it to a context, console, helper and parent
 * view, showPipes draws pipes in a colour and typeface, and clear empties it.
 */
package com.talsavia.piping.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.console.ConsoleHelper;

import java.util.Collection;

public interface IResultView {

    void init(Context context, Console console, ConsoleHelper listener, View parent);

    void clear();

    void showPipes(Collection<Pipe> pipes, int skinColor, Typeface typeface);
}
