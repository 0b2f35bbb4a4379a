/*
 * Maps each DOWN or UP touch to a character offset in the TextView's layout and looks for
 * clickable spans there. DOWN on a span selects its text and records the time; UP on a span fires
 * the first span's onClick only if under 500 ms have passed since that DOWN. A touch on plain text
 * clears the selection, and it and every other action go on to LinkMovementMethod. One shared
 * instance is handed out, so all TextViews using it share the recorded time.
 */
package com.minelin.wahu.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that only triggers a ClickableSpan when the finger is
 * lifted within CLICK_DELAY of pressing it, so long presses do not open links.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private long lastClickTime;
    private static LinkMovementClickMethod sInstance;
    /**
     * In milliseconds, compared with System.currentTimeMillis() differences.
     */
    private static final long CLICK_DELAY = 500;

    /**
     * Lazily creates the single instance on first call and returns it afterwards.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();

        return sInstance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: padding is subtracted and the scroll
            // offset added, so a scrolled text still hits the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // All spans covering that offset; only the first is used below.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                // Example: DOWN at 1000 ms and UP at 1300 ms give 300 < 500, a click; UP at 1600
                // ms gives 600, no click.
                if (action == MotionEvent.ACTION_UP) {
                    // Only a short press counts as a click
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY)
                        link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Highlight the touched span and remember when it was pressed
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Consumed here, so the superclass never handles touches that land on a link.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
