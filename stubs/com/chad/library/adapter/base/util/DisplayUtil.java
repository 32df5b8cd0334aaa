/*
 * Stand-in for BaseRecyclerViewAdapterHelper's DisplayUtil: dp to pixel conversion.
 */
package com.chad.library.adapter.base.util;

import android.content.Context;

public class DisplayUtil {

    public static float dip2px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
