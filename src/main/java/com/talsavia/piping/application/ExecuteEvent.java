/*
 * Event object carrying a single public integer code that starts at zero.
 */
package com.talsavia.piping.application;

public class ExecuteEvent {

    public int code = 0;
}
