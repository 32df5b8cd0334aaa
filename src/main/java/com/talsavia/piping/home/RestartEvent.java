package com.talsavia.piping.home;

/**
 * Asks the launcher to start over, e.g. after the input method changed.
 */
public class RestartEvent {
}
