package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.widget.IResourceStub;

import java.util.List;

/**
 * Shows the search results in the container; a picked result goes to the console helper.
 */
public interface IResultView extends IResourceStub {

    void setup(Context context, Console console, IConsoleHelper helper, ViewGroup container);

    void displayResult(List<Pipe> pipes);

    /** Removes the results, or all but the last one. */
    void clear(boolean keepLastResult);

    /** Shows the results again (after a colour change). */
    void refresh();

    void setTypeface(Typeface typeface);

    /** The view of the result with this name, or null. */
    View findViewByPipeName(String name);
}
