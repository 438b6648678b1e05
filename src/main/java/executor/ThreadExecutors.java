/*
 * Holds one process-wide cached pool that makes threads on demand and reuses idle ones.
 * isMainThread lets callers choose between running work at once and handing it to the pool.
 */
package executor;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared pool for general background work (image saving, lyric downloads, theme loading).
 * Tasks may run in parallel; data.BackgroundExecutor is the serial one for database work.
 */
public final class ThreadExecutors {

    private static final Executor executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ThreadExecutors");
        // Daemon threads never keep the process from exiting while a task is still queued or
        // running.
        thread.setDaemon(true);
        return thread;
    });

    private ThreadExecutors() {
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
