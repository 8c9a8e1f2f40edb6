/*
 * One shared cached pool runs all background work, creating threads on demand and reusing idle
 * ones, so tasks do not queue behind each other.
 */
package com.solvanor.tv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the work on a background thread; results go back to the UI through a Handler. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
