/*
 * Static app-wide queries that read the context from DefaultApplication: whether the build is
 * debuggable, the installed version name, and whether the first-run tour is skipped.
 */
package com.talsavia.piping.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ss.common.DefaultApplication;

import general.RemoteConfig;

public class Methods {

    public static boolean isDebuggable() {
        // Only the debuggable bit of the manifest flags is tested; other flags set at the same
        // time do not change the answer.
        return (DefaultApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName() {
        Context context = DefaultApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks for its own package, which is installed while this code runs, so the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first-run tour is switched off remotely.
     */
    public static boolean shouldSkipGuidance() {
        // With the RemoteConfig shown, getBoolean answers false for every key, so this returns
        // false and the tour runs.
        return RemoteConfig.Companion.getConfig().getBoolean(RemoteConfig.Companion.getSkipGuidanceKey());
    }
}
