package com.ss.aris.open.console.functionality;

import android.content.Context;

/**
 * A console that can be locked behind a password.
 */
public interface ILock {

    boolean needLock();

    boolean isLocked();

    /** Locks; the listener hears the unlock. False when it cannot lock. */
    boolean lock(OnUnlockedListener listener);

    /** Locks, first asking for a password when none is set; the callback hears it was set. */
    boolean lock(OnUnlockedListener listener, LockedAfterPwdCallback callback);

    /** Lets the user set the password; the callback, if any, runs once one is set. */
    void waitForNewPassword(Runnable callback);

    /** The screen went off: locks, or runs what is set to run instead. */
    void lockOnScreenOff();

    /** The screen went off. */
    void onScreenOff(Context context);

    interface LockedAfterPwdCallback {
        void onLockedAfterPwdCallback();
    }
}
