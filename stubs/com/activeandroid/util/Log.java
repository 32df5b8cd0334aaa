// Stand-in for ActiveAndroid's util.Log: writes to the platform log.
package com.activeandroid.util;

public final class Log {

    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
