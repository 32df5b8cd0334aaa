package com.ss.aris.open.console;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * What a result view asks of the console when the user picks a result.
 */
public interface IConsoleHelper {

    void execute(Pipe pipe);

    /** The result was long-pressed: it is selected. */
    void selectOnLongPress(Pipe pipe);
}
