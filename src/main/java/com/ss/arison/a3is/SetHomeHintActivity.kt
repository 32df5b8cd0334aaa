/*
 * Shows one of two hint screens, chosen by the flag passed to start(), and closes when its root
 * view is tapped.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ss.arison.R

class SetHomeHintActivity : Activity() {
    companion object {
        fun start(ctx: Context, taskCompleted: Boolean) {
            ctx.applicationContext.startActivity(Intent(ctx, SetHomeHintActivity::class.java).putExtra("firstTime", taskCompleted).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller's taskCompleted value arrives under the "firstTime" key. True picks
        // activity_set_home_hint2, while false or a missing extra picks the other layout.
        if (intent.getBooleanExtra("firstTime", false)) {
            setContentView(R.layout.activity_set_home_hint2)
        }else {
            setContentView(R.layout.activity_set_home_hint)
        }
        findViewById<View>(R.id.root).setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }
}
