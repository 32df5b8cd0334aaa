package app.ui

import android.content.Context

object SupportLinks {

    /**
     * The app's page in the installed app store.
     */
    fun getApkUrl(context: Context, packageName: String) = "market://details?id=$packageName"
}
