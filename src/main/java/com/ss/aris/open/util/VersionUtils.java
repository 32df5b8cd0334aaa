package com.ss.aris.open.util;

import java.util.Locale;

/**
 * Which edition of texts and sites suits the device's region.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** Whether the device is set to the China region. */
    public static boolean isChina() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
