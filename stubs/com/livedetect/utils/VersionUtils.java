/*
 * Stand-in for the "livedetect" liveness SDK's version helper (the SDK can't be had here).
 */
package com.livedetect.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtils {
    private VersionUtils() {
    }

    /** The app's versionName, "" when it has none. */
    public static String getApplicationVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version of this stand-in. */
    public static String getFaceDetectSDKVersion() {
        return "livedetect stand-in 1.0";
    }
}
