package com.ss.aris.open.pipes;

/**
 * What a console or a pipe may ask of the pipe manager.
 */
public interface IPipeManager {

    /** Ends the current input: the chain and the results start over. */
    void start();
}
