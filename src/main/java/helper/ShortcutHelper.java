/*
 * addShortcut packs a set into a launcher intent and asks the launcher to pin it. When the
 * shortcut is tapped, the opened screen calls getMusicSet on its intent to get the set back, so
 * the extra keys written in one must match those read in the other.
 */
package helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.MusicSet;

/**
 * Pins a home-screen shortcut that opens a set's screen (ActivityAlbumMusic). A shortcut's
 * intent may only carry plain extras, so the set travels as its id, name and path, and
 * getMusicSet rebuilds it.
 */
public class ShortcutHelper {

    public static void addShortcut(Activity activity, MusicSet set) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.prisario.music.activity.ActivityAlbumMusic"));
        // A shortcut's intent must carry an action, so one is set even though the component alone
        // picks the screen.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("KEY_SET_ID", set.getId());
        intent.putExtra("KEY_SET_NAME", set.getName());
        intent.putExtra("KEY_SET_PATH", set.getPath());
        String title = MusicSetProvider.getTitle(set);
        // The shortcut id joins the set's id and name, so asking again for the same set gives the
        // same shortcut id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, "set_" + set.getId() + "_" + set.getName())
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.actions_shortcut_icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /**
     * The set a shortcut's intent names, or null for any other intent.
     */
    public static MusicSet getMusicSet(Intent intent) {
        if (!intent.hasExtra("KEY_SET_ID")) {
            return null;
        }
        // The -1 default applies only if the id extra isn't an int. Name and path come back null
        // when absent.
        MusicSet set = new MusicSet(intent.getIntExtra("KEY_SET_ID", -1));
        set.setName(intent.getStringExtra("KEY_SET_NAME"));
        set.setPath(intent.getStringExtra("KEY_SET_PATH"));
        return set;
    }
}
