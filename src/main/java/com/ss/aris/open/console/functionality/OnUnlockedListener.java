package com.ss.aris.open.console.functionality;

/**
 * Hears that a locked console has been unlocked.
 */
public interface OnUnlockedListener {
    void onUnlocked();
}
