/*
 * Stand-in for com.gs.utils.DisplayUtils, a display helper shipped with the silent-liveness SDK
 * (which can't be had here).
 */
package com.gs.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** dp to pixels at the context's screen density, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
