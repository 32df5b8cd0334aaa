package com.ss.aris.open.pipes.impl.interfaces;

/**
 * A pipe with a help text, which "help" lists.
 */
public interface Helpable {
    String getHelp();
}
