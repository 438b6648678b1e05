package hotapp;

import android.content.Context;

/**
 * Stand-in for the maker's cross-promotion module (a wall of the maker's other apps, an ad),
 * which no registry serves: it shows nothing.
 */
public class HotAppManager {

    private static HotAppManager instance;

    public static HotAppManager getInstance() {
        if (instance == null) {
            instance = new HotAppManager();
        }
        return instance;
    }

    public void showHotApps(Context context) {
    }
}
