package com.ss.common;

import android.util.Log;

/**
 * Debug log that writes only while enabled (the application enables it for debuggable builds).
 */
public class Logger {

    public static boolean isLogEnabled = false;

    public static void d(String tag, String msg) {
        if (isLogEnabled) {
            Log.d(tag, msg);
        }
    }
}
