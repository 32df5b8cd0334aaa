package indi.shinado.piping.pipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Random;

/**
 * Facts about this install: the app's version code, its distribution channel (the manifest's
 * "channel" meta-data, "" without one) and a number from 0 to 99 drawn once per install, which
 * splits users into groups.
 */
public class SystemInfo {

    private Context context;

    public SystemInfo(Context context) {
        this.context = context;
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getChannel() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString("channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public int getNumber() {
        SharedPreferences prefs = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
        if (!prefs.contains("installNumber")) {
            prefs.edit().putInt("installNumber", new Random().nextInt(100)).apply();
        }
        return prefs.getInt("installNumber", 0);
    }

    public int getId() {
        return getNumber();
    }

    /**
     * The install's number read as a percentage.
     */
    public int getRatio() {
        return getNumber();
    }
}
