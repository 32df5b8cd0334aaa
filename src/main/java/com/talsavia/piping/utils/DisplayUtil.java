/*
 * Converts dp to pixels with the device's display metrics, e.g. 8dp at density 2 gives 16px.
 */
package com.talsavia.piping.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
