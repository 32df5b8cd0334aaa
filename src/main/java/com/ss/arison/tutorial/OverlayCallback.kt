/*
 * Overlay callback that answers true on close and ignores focus changes.
 */
package com.ss.arison.tutorial

import com.ss.aris.open.console.impl.AdvanceConsole

class OverlayCallback : AdvanceConsole.ViewEventCallback {
    override fun onViewClosed(): Boolean {
        return true
    }
    override fun onFocusChange(focused: Boolean) {

    }
}
