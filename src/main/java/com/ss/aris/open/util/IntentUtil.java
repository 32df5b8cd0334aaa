package com.ss.aris.open.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** Whether an installed activity would handle the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
