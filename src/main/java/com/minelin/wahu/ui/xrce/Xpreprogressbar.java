package com.minelin.wahu.ui.xrce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar showing how far the video has played; a timer moves it while the video plays.
 */
public class Xpreprogressbar extends View {

    private static final long TICK_MS = 50;

    private final Paint track = new Paint();
    private final Paint done = new Paint();
    private long duration;
    private long position;
    private long startedAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Redraws every 50 ms until the end. now() stops at duration, so the bar then stays
            // full.
            if (running && now() < duration) postDelayed(this, TICK_MS);
        }
    };

    public Xpreprogressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x66FFFFFF);
        done.setColor(0xFFFF9800);
    }

    /** Goes on from where it stopped, over a video of {@code duration} ms. */
    public void play(long duration) {
        play(position, duration);
    }

    /** Moves from {@code start} ms over a video of {@code duration} ms. */
    public void play(long start, long duration) {
        // Any earlier run is stopped, so only one tick is ever queued.
        cancelProgressTimer();
        this.duration = duration;
        position = start;
        // uptimeMillis is not changed by wall-clock adjustments. For example, from a start of
        // 2000, now() reads 3500 after 1500 ms.
        startedAt = SystemClock.uptimeMillis();
        running = true;
        post(tick);
    }

    /** Back to the start, stopped. */
    public void clear() {
        cancelProgressTimer();
        position = 0;
        invalidate();
    }

    /** Stops moving, keeping the position. */
    public void cancelProgressTimer() {
        // The reached position is saved before running is cleared, because now() reads the clock
        // only while running.
        if (running) position = now();
        running = false;
        removeCallbacks(tick);
    }

    private long now() {
        // For example, with duration 10000 and start 9000, now() reads 10000 after 3000 ms, not
        // 12000.
        return running ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // With a zero duration, only the track is drawn and the division is skipped.
        if (duration > 0) canvas.drawRect(0, 0, getWidth() * (float) now() / duration, getHeight(), done);
    }
}
