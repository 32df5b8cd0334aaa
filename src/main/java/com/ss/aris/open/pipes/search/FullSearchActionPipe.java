package com.ss.aris.open.pipes.search;

import com.ss.aris.open.pipes.action.ActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

/**
 * An action with its own list: "name" alone runs justStart(), "name words" searches the words
 * among the pipe's items (which the general search leaves out), and running an item calls
 * doExecute.
 */
public abstract class FullSearchActionPipe extends ActionPipe {

    public FullSearchActionPipe(int id) {
        super(id);
    }

    /** The pipe that starts this one; its display name is this pipe's. */
    @Override
    public abstract Pipe getDefaultPipe();

    @Override
    public String getDisplayName() {
        return getDefaultPipe().getDisplayName();
    }

    protected abstract void justStart();

    protected abstract void doExecute(Pipe rs, OutputCallback callback);

    protected abstract void doAcceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener loadedListener, int loadID) {
        if (loadedListener != null) loadedListener.onItemsLoaded(this, loadID);
    }

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        if (rs.equals(getDefaultPipe())) {
            justStart();
        } else {
            doExecute(rs, callback);
        }
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        doAcceptInput(rs, input, previous, callback);
    }

    /** Ends the search in this pipe's list: the items are reloaded and the input starts over. */
    protected void end() {
        refresh();
        getPipeManager().start();
    }
}
