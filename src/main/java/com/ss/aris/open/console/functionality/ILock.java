package com.ss.aris.open.console.functionality;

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

    /** Lets the user set the password. */
    void setPwd();

    interface LockedAfterPwdCallback {
        void onLockedAfterPwdCallback();
    }
}
