/*
 * Debounces main-thread work by string key: postDelayed first cancels whatever is pending under
 * that key, then schedules the new task at current uptime plus the delay.
 */
package task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Keyed, debounced work on the main thread: posting under a key drops the task still pending
 * under that key, so only the last of a quick series runs. Keys are interned because the
 * Handler matches tokens by identity.
 */
public final class TaskCenter {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private TaskCenter() {
    }

    public static void postDelayed(String key, Runnable task, long delayMs) {
        cancel(key);
        // Example: "save" posted at 0 ms and again at 100 ms, both with 300 ms, runs once, at 400
        // ms.
        handler.postAtTime(task, key.intern(), SystemClock.uptimeMillis() + delayMs);
    }

    public static void cancel(String key) {
        handler.removeCallbacksAndMessages(key.intern());
    }
}
