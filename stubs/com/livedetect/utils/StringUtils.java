/*
 * Stand-in for the "livedetect" liveness SDK's string helper (the SDK can't be had here).
 */
package com.livedetect.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for a string with something other than blanks in it. */
    public static boolean isNotNull(String s) {
        return s != null && s.trim().length() > 0;
    }
}
