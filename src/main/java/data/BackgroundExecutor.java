/*
 * A non-instantiable holder of one static single-thread executor that is shared by every caller in
 * the process.
 */
package data;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs data work (database reads and writes) off the main thread, one task at a time and in the
 * order given, so a write queued before a read is done when the read runs.
 */
public final class BackgroundExecutor {

    private static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundExecutor");
        // A daemon thread does not keep the JVM from exiting, so tasks still queued at exit may
        // never run.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
