package com.ss.aris.open.pipes;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;

/**
 * What a console or a pipe may ask of the pipe manager.
 */
public interface IPipeManager {

    /** Ends the current input: the chain and the results start over. */
    void start();

    /** The pipe a "pipe://id=../exe=.." script names, or null. */
    Pipe getPipeByScript(String script);

    ArrayList<BasePipe> getAllPipes();
}
