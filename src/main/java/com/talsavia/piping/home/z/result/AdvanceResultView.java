/*
 * Shows the chain of pipes behind the first result as the console indicator, instead of laying out
 * result views. setup must run first, because clear and displayResult both write to the stored
 * console. displayResult follows the first pipe's previous links back to the start and joins the
 * display names with arrows. The typeface, resource and refresh calls do nothing.
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.widget.IResource;

import java.util.List;

public class AdvanceResultView implements IResultView {

    private Console console;

    /**
     * Recursion puts the earliest pipe first: starting at C in A -> B -> C gives "A -> B -> C". A
     * null pipe yields an empty string.
     */
    private String buildPathName(Pipe pipe){
        String path = "";
        if(pipe == null) return path;

        Pipe previous = pipe.getPrevious().get();
        if(previous != null){
            path = buildPathName(previous) + " -> " + pipe.getDisplayName();
        } else {
            path = pipe.getDisplayName();
        }
        return path;
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper helper, ViewGroup container) {
        this.console = console;
    }

    @Override
    public void setTypeface(Typeface typeface) {

    }

    @Override
    public void clear(boolean keepLastResult) {
        console.setIndicator("");
    }

    @Override
    public void displayResult(List<Pipe> pipes) {
        if(pipes!=null && !pipes.isEmpty()){
            Pipe pipe = (Pipe)pipes.toArray()[0];
            console.setIndicator(buildPathName(pipe));
        } else {
            console.setIndicator("");
        }
    }

    @Override
    public View findViewByPipeName(String s) {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setResource(IResource resource) {

    }
}
