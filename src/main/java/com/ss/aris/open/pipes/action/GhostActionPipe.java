package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * An action that stays out of the suggestions: the search offers it only when the whole name is
 * typed.
 */
public abstract class GhostActionPipe extends ActionPipe {

    public GhostActionPipe(int id) {
        super(id);
    }

    protected abstract void doExecute(Pipe rs, OutputCallback callback);

    @Override
    protected void execute(Pipe rs, OutputCallback callback) {
        doExecute(rs, callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        doExecute(rs, callback);
    }
}
