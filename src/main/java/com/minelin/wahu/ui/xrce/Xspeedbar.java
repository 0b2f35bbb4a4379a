package com.minelin.wahu.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Speed steps 0.5x to 1.5x; reports the step index 0 to 4 (2 = 1x, selected at first).
 */
public class Xspeedbar extends StepBar {

    public Xspeedbar(Context context, AttributeSet attrs) {
        // The reported values equal the step indices, so callers map an index to a speed. The last
        // argument, 2, selects the 1x step.
        super(context, attrs, new String[]{"0.5x", "0.75x", "1x", "1.25x", "1.5x"}, new int[]{0, 1, 2, 3, 4}, 2);
    }
}
