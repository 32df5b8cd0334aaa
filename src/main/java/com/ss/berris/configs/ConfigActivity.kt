package com.ss.berris.configs

import android.os.Bundle

import com.ss.common.base.BaseActivity
import com.ss.common.base.BaseTerminalActivity

/**
 * This activity has no screen of its own; it only forwards extras, which may be null.
 */
class ConfigActivity :BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the extras on to the config screen (terminal screen 1) and closes right away
        BaseTerminalActivity.start(this, "1", intent.extras, 0)
        finish()
    }
}
