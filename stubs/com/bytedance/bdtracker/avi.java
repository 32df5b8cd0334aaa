/*
 * Stand-in for the analytics class that the ByteDance tracker SDK ships under the obfuscated name
 * avi: a(context, category, action) records one event, here in the device log.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.util.Log;

public class avi {

    public static void a(Context context, String category, String action) {
        Log.i("Analytics", category + ": " + action);
    }
}
