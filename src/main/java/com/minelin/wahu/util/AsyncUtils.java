package com.minelin.wahu.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class AsyncUtils {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks do not wait behind one
     * another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Function<T> {
        void doFunction(T t) throws Exception;
    }

    /** Runs {@code function} with {@code context} on a background thread; a failure is logged. */
    public static <T> void doAsync(T context, Function<T> function) {
        // The exception is caught inside the task, so a failure is only logged and never reaches
        // the caller or the pool.
        EXECUTOR.execute(() -> {
            try {
                function.doFunction(context);
            } catch (Exception e) {
                Log.e("AsyncUtils", "doAsync", e);
            }
        });
    }
}
