/*
 * A check runs in two steps: request fetches and parses the answer on a background executor, then
 * posts onAnswer to the main thread, which alone updates lastEvent and calls listeners. The
 * announce flag separates a check the user asked for from the quiet one at start: both inform
 * listeners alike, and only an asked check shows a toast or dialog. Listeners are pruned lazily,
 * on each add and each answer.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.pm.PackageInfoCompat;

import audio.mp3player.music.player.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import dialog.DialogManager;
import executor.ThreadExecutors;
import helper.AppSettings;
import helper.DialogBuilder;
import helper.DialogUtil;
import util.TaskRunner;
import util.ToastUtils;

/**
 * The update check: asks the update server (AppSettings "server_url" + "/update?package=...")
 * for the app's latest version ({"versionCode": n, "versionName": "..."}) and compares its code
 * with the installed one. Listeners hear every answer, and the last answer as soon as they are
 * added; a listener goes away with the activity it was added for. A check the user asked for
 * also tells the outcome (a failed request counts as no answer), and on a new version offers the
 * store page. The "hide_update" setting turns the quiet check at start off.
 */
public class UpdateManager {

    /**
     * Created on first use; the synchronized getter yields one instance across threads.
     */
    private static UpdateManager instance;

    /**
     * Keyed by listener in insertion order; adding the same listener again only replaces its owner
     * and keeps its place.
     */
    private final Map<UpdateListener, Context> listeners = new LinkedHashMap<>();
    /**
     * Replayed to each new listener; null until a check succeeds.
     */
    private UpdateEvent lastEvent;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void addListener(Context owner, UpdateListener listener) {
        dropFinishedListeners();
        listeners.put(listener, owner);
        if (lastEvent != null) {
            listener.onUpdateStateChanged(lastEvent);
        }
    }

    public boolean isHideUpdate() {
        return AppSettings.getInstance().getBoolean("hide_update", false);
    }

    public void setHideUpdate(boolean hide) {
        AppSettings.getInstance().putBoolean("hide_update", hide);
    }

    public void checkUpdate(Context context) {
        request(context, true);
    }

    public void checkOnStart(Context context) {
        if (!isHideUpdate()) {
            request(context, false);
        }
    }

    private void request(final Context context, final boolean announce) {
        final String url = AppSettings.getInstance().getServerUrl() + "/update?package=" + context.getPackageName();
        ThreadExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UpdateEvent event;
                try {
                    JSONObject latest = new JSONObject(read(url));
                    // Example: versionCode 42 from the server against 41 installed gives
                    // newVersion true; 41 or lower gives false.
                    long installed = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
                    event = new UpdateEvent(latest.getLong("versionCode") > installed, latest.getString("versionName"));
                } catch (Exception e) {
                    event = null;
                }
                final UpdateEvent result = event;
                // Listeners, toasts and dialogs all run on the main thread.
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(context, result, announce);
                    }
                });
            }
        });
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each wait up to 10 s.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // A status of 400 or above makes getInputStream throw, so it counts as no answer.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once after the full read keeps a multi-byte character split across two
            // chunks intact.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void onAnswer(final Context context, UpdateEvent event, boolean announce) {
        // A failed check informs no listener and leaves lastEvent as it was.
        if (event != null) {
            lastEvent = event;
            dropFinishedListeners();
            // Iterates a copy, so a listener added during a callback cannot break the loop.
            for (UpdateListener listener : new ArrayList<>(listeners.keySet())) {
                listener.onUpdateStateChanged(event);
            }
        }
        // The quiet check stops here, and so does an asked one whose activity is already
        // finishing.
        if (!announce || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (event == null) {
            ToastUtils.show(context, R.string.start_update_failed);
        } else if (!event.hasNewVersion()) {
            ToastUtils.show(context, R.string.start_update_latest);
        } else if (context instanceof Activity) {
            DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(context);
            config.message = context.getString(R.string.start_update_new, event.getVersionName());
            config.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DialogUtil.rateApp(context);
                }
            };
            DialogManager.show((Activity) context, config);
        }
    }

    private void dropFinishedListeners() {
        // Removing through the values view drops the whole entry; owners that are not activities
        // are never pruned.
        Iterator<Context> owners = listeners.values().iterator();
        while (owners.hasNext()) {
            Context owner = owners.next();
            if (owner instanceof Activity && ((Activity) owner).isDestroyed()) {
                owners.remove();
            }
        }
    }
}
