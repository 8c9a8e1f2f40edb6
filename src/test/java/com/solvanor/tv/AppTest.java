/*
 * Base for Robolectric tests on a landscape TV configuration with native graphics, so real drawing
 * and Glide bitmaps work. It captures HOST once; before each test it resets the process-wide flags
 * and restores HOST, because a test may point HOST at an unused port. waitFor polls a condition
 * while letting real background threads and the paused main looper both move forward.
 */
package com.solvanor.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvanor.tv.global.Constant;
import com.solvanor.tv.global.ContentInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs against the stub server (stubs/server.py) on this machine, as the README starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public abstract class AppTest {
    /**
     * Read when the class loads, before any test can change HOST.
     */
    static final String HOST = Constant.HOST;

    @Before
    public void resetProcessState() {
        ContentInfo.startApp = false;
        ContentInfo.isShowToast = false;
        Constant.HOST = HOST;
    }

    /** Lets background threads work and the main looper run (and its clock move) until done. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second wall-clock limit, so a condition that never becomes true fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives executor threads time to finish network calls. idleFor then
            // runs queued main-thread messages and moves the fake clock on by the same 20 ms, so
            // delayed posts fire too.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
