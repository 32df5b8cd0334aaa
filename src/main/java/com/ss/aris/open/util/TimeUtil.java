package com.ss.aris.open.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** The time now, as "HH:mm:ss". */
    public static String getTimeWithSecond() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }
}
