package com.minelin.wahu.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Volume steps 0 to 100 by 10; reports the step's value (50 = unchanged, selected at first).
 */
public class Xvolumebar extends StepBar {

    /**
     * LABELS and VALUES must have the same length and order, one label per value.
     */
    private static final String[] LABELS = {"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    private static final int[] VALUES = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

    public Xvolumebar(Context context, AttributeSet attrs) {
        // Index 5 is the value 50, the unchanged step.
        super(context, attrs, LABELS, VALUES, 5);
    }
}
