/*
 * Stand-in for the "livedetect" liveness SDK's resource helper (the SDK can't be had here): it
 * finds the SDK screen's layouts and ids by name in the app's resources.
 */
package com.livedetect.utils;

import android.content.Context;

public final class FileUtils {
    private static String packageName;

    private FileUtils() {
    }

    /** Remembers the app whose resources hold the SDK screen's layouts. */
    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    /** The id of resource {@code name} of {@code type} ("layout", "id", …); 0 when there is none. */
    public static int getResIdByTypeAndName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type,
                packageName != null ? packageName : context.getPackageName());
    }
}
