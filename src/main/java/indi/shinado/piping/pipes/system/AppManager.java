/*
 * Starts, uninstalls or shows the settings page of an app given the executable string app pipes
 * use. launch builds an explicit component when both parts are present, else asks the package
 * manager for the package's launch intent; uninstall and info need only the package part.
 */
package indi.shinado.piping.pipes.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Acts on installed apps named by an app pipe's executable, "package,activity" or "package".
 */
public final class AppManager {

    private AppManager() {
    }

    /** Starts the app's launcher activity; false when there is none. */
    public static boolean launch(Context context, String executable) {
        String[] parts = executable.split(",");
        Intent intent;
        // "com.a,com.a.Main" splits into two parts and gives an explicit component; "com.a" gives
        // one part and falls to the package manager, as does any text with more than one comma,
        // which then uses only parts[0].
        if (parts.length == 2) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(parts[0], parts[1]));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(parts[0]);
            if (intent == null) return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public static void uninstall(Context context, String executable) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, packageUri(executable))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void info(Context context, String executable) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(executable))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Uri packageUri(String executable) {
        // Both forms give the same URI: "com.a,com.a.Main" and "com.a" each become package:com.a.
        return Uri.fromParts("package", executable.split(",")[0], null);
    }
}
