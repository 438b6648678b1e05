/*
 * A process-wide singleton. setCurrentTheme and refresh both end in SkinStore.setTheme. applySkin
 * walks a view tree depth-first, a parent before its children, passing the same config and
 * listener throughout.
 */
package skin;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.theme.SkinStore;

import executor.ThreadExecutors;

import util.AppContext;

/**
 * Holds the current theme (kept by SkinStore) and applies it to view trees by android:tag: each
 * view whose tag is a String goes to the caller's listener first, and when that returns false,
 * to the store's listener (ViewThemer). The saved theme is loaded (init) once in the background,
 * then sent again unless another theme has replaced it meanwhile.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final SkinProvider store = new SkinStore();

    private ThemeManager() {
        SkinConfig theme = store.getTheme();
        ThreadExecutors.getExecutor().execute(() -> {
            if (theme.init(AppContext.getInstance().getContext())) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Refreshes only when the loaded theme is still current. A newer theme set
                    // meanwhile was already sent by setCurrentTheme.
                    if (store.getTheme() == theme) {
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that two threads calling it first cannot each build a manager and start two
     * inits.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public SkinProvider getSkinStore() {
        return store;
    }

    public SkinConfig getCurrentTheme() {
        return store.getTheme();
    }

    /**
     * Stores the theme and has the store tell the screens; the caller has already run init.
     */
    public void setCurrentTheme(SkinConfig theme) {
        store.setTheme(theme);
    }

    public void refresh() {
        // Storing the same instance again is how screens are told to redraw, for example after its
        // drawables finished loading.
        store.setTheme(store.getTheme());
    }

    public void applySkin(View root) {
        applySkin(root, getCurrentTheme(), null);
    }

    public void applySkin(View root, SkinListener listener) {
        applySkin(root, getCurrentTheme(), listener);
    }

    public void applySkin(View root, SkinConfig config, SkinListener listener) {
        Object tag = root.getTag();
        // A non-String tag skips this view, but its children are still visited. Because of
        // short-circuiting, the store's listener runs when no listener is given or when the given
        // one returns false.
        if (tag instanceof String && (listener == null || !listener.applySkin(config, tag, root))) {
            store.getListener().applySkin(config, tag, root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), config, listener);
            }
        }
    }
}
