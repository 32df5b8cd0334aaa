package com.ss.aris.open.console.impl;

import com.ss.aris.open.console.Console;

/**
 * The console of a launcher (the home screen).
 */
public interface LauncherConsole extends Console {
}
