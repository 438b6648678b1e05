/*
 * Runs each theme image download once on a background executor, guarding against repeats with a
 * per-name state kept in a synchronized map. The bytes are streamed into a .part file that is
 * renamed to the cache path only when complete. Start, progress and finish are handed to post,
 * which replays each call on TaskRunner for both interested listeners. Finish carries a result
 * code: 0 done, 1 refused by the server or the rename failed, 2 an I/O error.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cache.DownloadListener;
import cache.GlideCache;
import executor.ThreadExecutors;
import helper.AppSettings;
import net.UrlHelper;
import util.IoUtils;
import util.TaskRunner;

/**
 * Downloads network theme images into the file net.UrlHelper.getCachePath(url) names. The URL
 * names the image on the theme server by its path; the server itself is the "server_url"
 * setting (empty: fails like a network error). States: 0 not downloaded, 1 requested,
 * 2 downloading, 3 downloaded. Listeners hear on the main thread: the one that started the
 * download and the one GlideCache holds for the name, if another.
 */
public class DownloadManager {

    /**
     * Holds only names in flight (1 or 2); an entry is removed when its task ends, so later states
     * come from the cache file. The static synchronized methods share the class lock that guards
     * it.
     */
    private static final Map<String, Integer> states = new HashMap<>();

    public static synchronized int getState(String name) {
        Integer state = states.get(name);
        if (state != null) {
            return state;
        }
        // With no entry, a file already at the cache path reads as downloaded (3); otherwise the
        // state is 0.
        return new File(UrlHelper.getCachePath(name)).exists() ? 3 : 0;
    }

    private static synchronized void setState(String name, Integer state) {
        if (state == null) {
            states.remove(name);
        } else {
            states.put(name, state);
        }
    }

    public static void download(String name, DownloadListener listener) {
        // A name already requested, downloading or on disk is skipped, and the listener passed
        // here hears nothing.
        if (getState(name) != 0) {
            return;
        }
        setState(name, 1);
        ThreadExecutors.getExecutor().execute(() -> {
            int code = fetch(name, listener);
            // The entry is cleared before onFinish is posted, so a listener asking getState then
            // sees 3 if the rename worked and 0 otherwise.
            setState(name, null);
            post(name, listener, l -> l.onFinish(name, code));
        });
    }

    private static int fetch(String name, DownloadListener listener) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(UrlHelper.getCachePath(name));
        // Bytes land in the .part sibling first, so the cache path, which getState reads as 3,
        // never holds a half-written image.
        File part = new File(file.getPath() + ".part");
        try {
            String server = AppSettings.getInstance().getServerUrl();
            if (server.isEmpty()) {
                throw new IOException("no theme server");
            }
            connection = (HttpURLConnection) new URL(server + new URL(name).getPath()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-OK response ends with code 1 before onStart is posted.
                return 1;
            }
            // Is -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            setState(name, 2);
            post(name, listener, l -> l.onStart(name));
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Copied into an effectively final local so each posted lambda keeps the count of
                // its own step.
                long progress = done;
                // With an unknown total the count so far is sent as the total, e.g. 16384 of
                // 16384, so each step reads as complete.
                post(name, listener, l -> l.onProgress(name, progress, total > 0 ? total : progress));
            }
            // Closed before the rename so every written byte is in the .part file when it becomes
            // the cache file.
            out.close();
            return part.renameTo(file) ? 0 : 1;
        } catch (IOException e) {
            // Removes the partial file, so a later attempt starts from nothing.
            part.delete();
            return 2;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    /**
     * Delivery order is the starting listener, then the one GlideCache holds for the name at
     * delivery time; the identity check keeps a listener that is both from hearing the call twice.
     */
    private static void post(String name, DownloadListener listener, Call call) {
        TaskRunner.getInstance().post(() -> {
            call.on(listener);
            DownloadListener bound = GlideCache.getListener(name);
            if (bound != null && bound != listener) {
                call.on(bound);
            }
        });
    }
}
