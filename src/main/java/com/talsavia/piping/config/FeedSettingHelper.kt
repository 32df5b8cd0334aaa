package com.talsavia.piping.config

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.ss.arison.a3is.EnableNotificationHintActivity
import com.talsavia.core.R

class FeedSettingHelper {
    fun openNotificationSettings(context: Context) {
        // Only API 22 and up opens the notification listener settings screen, after a toast; older
        // versions just show a not-supported toast. The hint screen then shows over the settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Toast.makeText(context, R.string.feed_msg_notification_permission, Toast.LENGTH_LONG).show()
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            EnableNotificationHintActivity.start(context)
        }else{
            Toast.makeText(context, R.string.config_msg_notification_not_support, Toast.LENGTH_LONG).show()
        }
    }
}
