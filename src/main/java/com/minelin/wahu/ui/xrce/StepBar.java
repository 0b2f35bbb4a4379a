/*
 * A horizontal row of equal-width text steps built from parallel label and value arrays. Tapping a
 * step highlights it and sends its value, not its index, to every added listener.
 */
package com.minelin.wahu.ui.xrce;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of steps; tapping one selects it and reports its value to the listeners.
 */
class StepBar extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int progress);
    }

    private final List<OnChangeListener> listeners = new ArrayList<>();

    /**
     * values needs an entry for each label. selected is an index; a value outside the range leaves
     * no step highlighted at the start. The initial highlight notifies no listener.
     */
    StepBar(Context context, AttributeSet attrs, String[] labels, int[] values, int selected) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            TextView step = new TextView(context);
            step.setText(labels[i]);
            step.setGravity(Gravity.CENTER);
            step.setTextColor(Color.WHITE);
            step.setPadding(0, 16, 0, 16);
            final int value = values[i];
            step.setOnClickListener(v -> {
                select(v);
                for (OnChangeListener l : listeners) l.onChange(value);
            });
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i == selected) select(step);
        }
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    private void select(android.view.View step) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each call runs over all the children, so only the given step stays selected and
            // orange.
            getChildAt(i).setSelected(getChildAt(i) == step);
            getChildAt(i).setBackgroundColor(getChildAt(i) == step ? 0xFFFF9800 : Color.TRANSPARENT);
        }
    }
}
