package com.ss.aris.open.pipes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of pipe (apps, aliases, an action) with the items it offers to the search, keyed by
 * executable. The pipe manager gives it its context, console and manager, then loads it.
 */
public abstract class BasePipe {

    /** getAcceptTypeOnConnect(): the pipe chained before runs first and its output is the input. */
    public static final int ACCEPT_OUTPUT = 0;
    /** getAcceptTypeOnConnect(): the pipe chained before is not run; the input is its name. */
    public static final int ACCEPT_PIPE = 1;

    protected int id;
    protected Context context;
    protected Console console;
    /** Makes the items' searchable names; set by load. */
    protected AbsTranslator translator;
    private IPipeManager pipeManager;
    private OutputCallback consoleCallback;
    private final Map<String, Pipe> items = new LinkedHashMap<>();

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract String getDisplayName();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConsole(Console console) {
        this.console = console;
        consoleCallback = console.getOutputCallback();
    }

    public Console getConsole() {
        return console;
    }

    /** The callback that shows output on the console; the same object on every call. */
    protected OutputCallback getConsoleCallback() {
        return consoleCallback;
    }

    public void setPipeManager(IPipeManager pipeManager) {
        this.pipeManager = pipeManager;
    }

    public IPipeManager getPipeManager() {
        return pipeManager;
    }

    /** The pipe that stands for this base pipe itself, or null when it only offers items. */
    public Pipe getDefaultPipe() {
        return null;
    }

    /** Fills the items (refresh, then the default pipe); the listener hears when they are ready. */
    public void load(AbsTranslator translator, OnItemsLoadedListener loadedListener, int loadID) {
        this.translator = translator;
        refresh();
        Pipe defaultPipe = getDefaultPipe();
        if (defaultPipe != null) putItemInMap(defaultPipe);
        if (loadedListener != null) loadedListener.onItemsLoaded(this, loadID);
    }

    /** Reloads the items whose source has changed. */
    public void refresh() {
    }

    public void onDestroy() {
    }

    /** The icon shown for one of this pipe's items, or null for none. */
    public Drawable getIcon(Pipe pipe) {
        return null;
    }

    /** Shows the icon of one of this pipe's items in the view. */
    public void displayIcon(Pipe pipe, ImageView view) {
        view.setImageDrawable(getIcon(pipe));
    }

    public ArrayList<Pipe> getAll() {
        return new ArrayList<>(items.values());
    }

    protected void putItemInMap(Pipe pipe) {
        pipe.setBasePipe(this);
        items.put(pipe.getExecutable(), pipe);
    }

    public void removeItemInMap(Pipe pipe) {
        items.remove(pipe.getExecutable());
    }

    protected void clearMap() {
        items.clear();
    }

    /** Whether this pipe's result may be chained into another pipe. */
    protected boolean asOutput() {
        return true;
    }

    /** ACCEPT_OUTPUT or ACCEPT_PIPE: what acceptInput gets from the pipe chained before. */
    protected int getAcceptTypeOnConnect() {
        return ACCEPT_OUTPUT;
    }

    /** Whether this pipe takes input from {@code previous}; pipes that take no input say no. */
    protected boolean acceptable(Pipe previous) {
        return false;
    }

    /** Whether {@code previous} may be chained before this pipe. */
    public final boolean accepts(Pipe previous) {
        return previous.getBasePipe().asOutput() && acceptable(previous);
    }

    /** Runs {@code rs} on its own (nothing chained before it). */
    protected abstract void execute(Pipe rs, OutputCallback callback);

    /** Runs {@code rs} with the input that the pipe chained before it ({@code previous}) gave. */
    public abstract void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    /** Runs {@code rs}, after the pipes chained before it, and shows its output on the console. */
    public void startExecution(Pipe rs) {
        startExecution(rs, consoleCallback);
    }

    public void startExecution(final Pipe rs, final OutputCallback callback) {
        Pipe previous = rs.getPrevious().get();
        if (previous == null) {
            execute(rs, callback);
        } else if (getAcceptTypeOnConnect() == ACCEPT_PIPE) {
            acceptInput(rs, previous.getDisplayName(), rs.getPrevious(), callback);
        } else {
            previous.getBasePipe().startExecution(previous, new OutputCallback() {
                @Override
                public void onFinished(String script, CharSequence msg) {
                    acceptInput(rs, msg.toString(), rs.getPrevious(), callback);
                }
            });
        }
    }

    /** Where a pipe sends its result; script names what made it (may be null). */
    public static abstract class OutputCallback {
        public void onOutput(String output) {
            onFinished(null, output);
        }

        public abstract void onFinished(String script, CharSequence msg);
    }

    /** An OutputCallback that only wants the text. */
    public static abstract class DisplayOutputCallback extends OutputCallback {
        @Override
        public abstract void onOutput(String output);

        @Override
        public void onFinished(String script, CharSequence msg) {
            onOutput(msg.toString());
        }
    }

    public interface OnItemsLoadedListener {
        void onItemsLoaded(BasePipe pipe, int loadID);
    }
}
