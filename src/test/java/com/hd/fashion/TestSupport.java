package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.concurrent.Callable;

import stubserver.ShayariServer;

/**
 * Shared by the tests: runs the main looper until a condition holds (loopj, the image loader and
 * AsyncTask work on their own threads and post back to it), and starts the server stand-in once.
 */
public final class TestSupport {

    private static boolean serverStarted;

    private TestSupport() {
    }

    /** Idles the main looper (clock included) until the condition holds; fails after timeoutMs. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Taps a view of a list row right after the list is told its data changed, before the next
     * layout pass, while the row has no adapter position.
     */
    public static void tapBeforeLayout(View view) {
        View list = view;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        ((RecyclerView) list).getAdapter().notifyDataSetChanged();
        view.performClick();
    }

    /** Starts the server stand-in on the port the app's server_url names, once per JVM. */
    public static synchronized void startServer() throws Exception {
        if (!serverStarted) {
            ShayariServer.start(8765);
            serverStarted = true;
        }
    }
}
