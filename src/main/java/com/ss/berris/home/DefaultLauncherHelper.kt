package com.ss.berris.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class DefaultLauncherHelper(private val context: Context) {

    private fun homeIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    fun isDefaultLauncher() = context.packageManager.resolveActivity(homeIntent(),
            PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName == context.packageName

    /**
     * Forgets this app as the default home and opens home, so the system asks for one again.
     */
    fun resetDefaultLauncher() {
        context.packageManager.clearPackagePreferredActivities(context.packageName)
        context.startActivity(homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
