/*
 * Eager singleton over one main-looper Handler; tasks run in posting order, and unlike TaskCenter
 * none are keyed or dropped.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, typically the UI half of a job whose first half ran on a
 * background executor.
 */
public class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskRunner getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        // The delay counts uptime, so time in deep sleep is not counted.
        handler.postDelayed(task, delayMs);
    }
}
