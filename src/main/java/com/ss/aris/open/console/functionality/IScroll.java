package com.ss.aris.open.console.functionality;

/**
 * A console whose display scrolls.
 */
public interface IScroll {

    void scrollDown();
}
