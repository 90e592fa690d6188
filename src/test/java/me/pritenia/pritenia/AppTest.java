package me.pritenia.pritenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Base of the app's tests: one backend stand-in on a free local port for the whole run, set as the
 * app's server address before any screen reads it.
 */
public abstract class AppTest {

    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("pritenia.server", "http://127.0.0.1:" + SERVER.getPort());
    }

    /** Lets the engines' pool threads answer and runs what they post to the main thread, until done holds. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
