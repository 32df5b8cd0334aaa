package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * An action that shows a view over the console; parameters and input make no difference, every
 * run goes to onParamsEmpty.
 */
public abstract class OverlayPipe extends DefaultInputActionPipe {

    public OverlayPipe(int id) {
        super(id);
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }
}
