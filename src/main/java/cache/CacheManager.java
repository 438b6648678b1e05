/*
 * Holds every registered dialog in two maps that share one key: the dialog itself and the context
 * that owns it. register stores a dialog and drops any that have stopped showing; dismiss, release
 * and clear close dialogs by key, by owner or all at once. Each method is synchronized on the
 * class, so the two maps always change together, and every key in one map is also in the other.
 */
package cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dialog.DialogManager;

/**
 * Keeps the plain dialogs that DialogManager, ListDialog and DialogHelper show, keyed by the
 * config or builder they were made from, so they can be closed from anywhere: one by its key, all
 * of one activity, or all. Safe to call from any thread (Dialog.dismiss posts to its own thread).
 */
public class CacheManager {

    /**
     * Kept in insertion order, so clear dismisses dialogs oldest first.
     */
    private static final Map<Object, Dialog> dialogs = new LinkedHashMap<>();
    private static final Map<Object, Context> owners = new LinkedHashMap<>();

    /**
     * Dialogs that are no longer showing are dropped on each call, so the map only holds open ones.
     */
    public static synchronized void register(Context owner, Object key, Dialog dialog) {
        // Removes through the iterator, because removing from the map during a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<Object, Dialog>> iterator = dialogs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Dialog> entry = iterator.next();
            if (!entry.getValue().isShowing()) {
                owners.remove(entry.getKey());
                iterator.remove();
            }
        }
        // A key already present is replaced here, and the dialog it held is not dismissed by this
        // call.
        dialogs.put(key, dialog);
        owners.put(key, owner);
    }

    public static synchronized void dismiss(Activity activity, DialogManager.DialogBuilderConfig config) {
        // Removing an unknown config returns null, so closing a dialog twice, or one never
        // registered, does nothing.
        Dialog dialog = dialogs.remove(config);
        owners.remove(config);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static synchronized void release(Context owner) {
        // Matching keys are collected first so that removal does not happen while owners is being
        // iterated. The owner match uses identity (==), not equals.
        List<Object> keys = new ArrayList<>();
        for (Map.Entry<Object, Context> entry : owners.entrySet()) {
            if (entry.getValue() == owner) {
                keys.add(entry.getKey());
            }
        }
        for (Object key : keys) {
            owners.remove(key);
            // Non-null, because a key in owners always has a dialog in dialogs.
            dialogs.remove(key).dismiss();
        }
    }

    public static synchronized void clear() {
        for (Dialog dialog : dialogs.values()) {
            dialog.dismiss();
        }
        // The maps are emptied only after every dialog has been dismissed.
        dialogs.clear();
        owners.clear();
    }
}
