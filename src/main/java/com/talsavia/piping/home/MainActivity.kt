/*
 * Decides at startup whether to hand off to the system home screen or ask the user how to open the
 * launcher. onCreate checks which package answers the home intent. If the remote flag is set, or
 * this app already answers it, launchHome fires that intent and finishes. Otherwise
 * showLaunchDialog offers either the home settings screen or starting ArisLauncher directly.
 * Dismissing the dialog finishes the activity, and launchHome falls back to the dialog if the home
 * intent throws.
 */
package com.talsavia.piping.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.Toast
import com.ss.arison.a3is.SetHomeHintActivity

import com.talsavia.core.R
import com.ss.common.base.BaseActivity

import general.RemoteConfig
import general.analystics.Analystics

class MainActivity : BaseActivity() {

    private fun showLaunchDialog(autoLaunch: Boolean){
        // The flag is joined to the event name, so the name becomes "LaunchDialogtrue" or
        // "LaunchDialogfalse".
        Analystics.logEvent(this, "LaunchDialog" + autoLaunch)
        AlertDialog.Builder(this).setTitle(R.string.select_launch_method).setMessage(R.string.launch_method_explained)
                .setPositiveButton(R.string.go_to_settings, {di, i ->
            Analystics.logEvent(this@MainActivity, "LaunchDialogGoSetting")
            // openHomeSettings throws before its hint and toast if no settings screen is found, so
            // this catch opens the launcher directly instead.
            try{
                openHomeSettings()
            }catch(e: ActivityNotFoundException){
                startActivity(Intent(this, ArisLauncher::class.java))
            }
        }).setNegativeButton(R.string.direct_launch, {di, i ->
            Analystics.logEvent(this@MainActivity, "LaunchDialogDirectLaunch")
            startActivity(Intent(this, ArisLauncher::class.java))
        }).setOnDismissListener({
            finish()
        }).show()
    }

    private fun launchHome(autoLaunch: Boolean){
        Analystics.logEvent(this, "LaunchHomeIntent" + autoLaunch)
        try{
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            // The activity finishes only when startActivity returns without throwing; on failure
            // it stays open to host the dialog.
            finish()
        }catch(e: Exception){
            Analystics.logEvent(this, "LaunchHomeIntentAutoFailed")
            // This always passes true, whatever autoLaunch was.
            showLaunchDialog(true)
        }
    }

    /**
     *
     * @return -1: another app is home; 0: home resolves to the "android" package; 1: this app is home
     */
    private fun getHomeLauncherStatus():Int{
        val pm = packageManager
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // The home entry resolving to the "android" package gives status 0; any other package
        // except this one gives -1.
        val info = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val packageName = info.activityInfo.packageName
        if ("android" == packageName) {
            return 0
        } else {
            if (packageName == this.packageName) {
                return 1
            }
        }
        return -1
    }

    private fun openHomeSettings(){
        // Settings.ACTION_HOME_SETTINGS exists from API 21, so older devices open display settings
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val intent = Intent(Settings.ACTION_HOME_SETTINGS)
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        SetHomeHintActivity.start(this, false)
        Toast.makeText(this, R.string.switch_to_minidesk, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val homeStatus = getHomeLauncherStatus()
        Log.d("MainActivity", "home: ${homeStatus}")
        // The remote flag wins over the status; statuses 0 and -1 both lead to the dialog.
        if(RemoteConfig.config.getBoolean(RemoteConfig.ignoreDefaultLauncherKey)){
            launchHome(true)
        }else if(homeStatus >= 1){
            launchHome(false)
        }else{
            showLaunchDialog(false)
        }
    }

}
