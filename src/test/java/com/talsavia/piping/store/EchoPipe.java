/*
 * A minimal pipe class for the store tests: the Echo catalogue row names it as className, and an
 * engine search then shows its display name.
 */
package com.talsavia.piping.store;

import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/** The class a downloaded test pipe names: "echo" prints its input. */
public class EchoPipe extends DefaultInputActionPipe {

    public EchoPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        // aFreePipeDownloadsAndTheEngineFindsIt asserts this exact string.
        return "$echo";
    }

    @Override
    public void onParamsEmpty(Pipe rs, OutputCallback callback) {
    }

    @Override
    public void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
    }

    @Override
    public void acceptInput(Pipe rs, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
    }
}
