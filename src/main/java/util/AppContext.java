/*
 * Eager singleton holding one Application reference; getContext answers null until setContext has
 * run.
 */
package util;

import android.app.Application;

/**
 * Holds the running Application so code without a Context at hand (static helpers, settings)
 * can reach one. MusicApplication sets it first thing in onCreate.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    /**
     * The Application lives as long as the process, so holding it statically keeps no screen
     * alive.
     */
    private Application context;

    public static AppContext getInstance() {
        return instance;
    }

    public Application getContext() {
        return context;
    }

    public void setContext(Application context) {
        this.context = context;
    }
}
