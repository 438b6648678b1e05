/*
 * Holds two process-wide caches for the theme list: a name-to-listener map whose listeners are
 * held weakly, and Glide's in-memory bitmap cache, which clear empties.
 */
package cache;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import util.AppContext;

/**
 * The theme list's caches: the download listener last bound to each image name (held weakly,
 * so a recycled row that now shows that image hears of a download started from another row),
 * and Glide's memory cache of thumbnails.
 */
public class GlideCache {

    /**
     * Only weak references are stored, so an entry does not keep a listener or its row alive. The
     * entry itself stays in the map after its listener is collected.
     */
    private static final Map<String, WeakReference<DownloadListener>> listeners = new HashMap<>();

    public static synchronized void addListener(String name, DownloadListener listener) {
        // A later listener for the same name replaces the earlier one.
        listeners.put(name, new WeakReference<>(listener));
    }

    public static synchronized DownloadListener getListener(String name) {
        WeakReference<DownloadListener> reference = listeners.get(name);
        // Returns null when no listener was ever added for this name, or when its listener has
        // been garbage-collected.
        return reference != null ? reference.get() : null;
    }

    public static void clear() {
        // Glide's clearMemory must run on the main thread.
        Glide.get(AppContext.getInstance().getContext()).clearMemory();
    }
}
