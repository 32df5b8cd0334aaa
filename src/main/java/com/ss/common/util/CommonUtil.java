/*
 * Static helpers: empty and null-safe string checks delegated to TextUtils, a random number in a
 * closed range drawn from one shared Random, and the app's version code read through
 * DefaultApplication's context.
 */
package com.ss.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.common.DefaultApplication;

import java.util.Random;

public class CommonUtil {

    private static final Random random = new Random();

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomInt(int max, int min) {
        // Note that max comes before min; with max 5 and min 2, nextInt(4) gives 0 to 3, so the
        // result is 2 to 5, and max below min throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static int getVersionCode() {
        Context context = DefaultApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
