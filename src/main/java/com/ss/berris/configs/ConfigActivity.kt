package com.ss.berris.configs

import android.os.Bundle

import com.ss.common.base.BaseActivity

/**
 * This activity has no screen of its own; it only forwards extras, which may be null.
 */
class ConfigActivity :BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the extras on to the config screen and closes right away
        ConfigLauncher.start(this, intent.extras)
        finish()
    }
}
