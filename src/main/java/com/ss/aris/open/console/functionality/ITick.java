package com.ss.aris.open.console.functionality;

/**
 * A console that can tick (show the time passing).
 */
public interface ITick {

    void startTicking();

    void stopTicking();
}
