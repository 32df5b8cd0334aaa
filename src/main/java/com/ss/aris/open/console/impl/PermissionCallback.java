package com.ss.aris.open.console.impl;

/**
 * Hears the answer to a console's permission request; ask tells whether the user may be asked again.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted, boolean ask);
}
