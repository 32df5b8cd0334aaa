/*
 * Shows a hint screen that closes when its root view is tapped. start() launches it from any
 * context through the application context with FLAG_ACTIVITY_NEW_TASK, because a non-activity
 * context needs that flag to start an activity.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ss.arison.R

class EnableNotificationHintActivity : Activity(){
    companion object {
        fun start(ctx: Context) {
            ctx.applicationContext.startActivity(Intent(ctx, EnableNotificationHintActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_notification_hint)
        findViewById<View>(R.id.root).setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }
}
