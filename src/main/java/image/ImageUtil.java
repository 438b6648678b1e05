/*
 * Static entry points that reach into the player, the artwork loader and the set screen, so
 * callers need none of them directly.
 */
package image;

import android.app.Activity;
import android.widget.ImageView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.widget.MusicWidgetLarge;
import com.prisario.music.widget.MusicWidgetSmall;

import java.util.ArrayList;
import java.util.List;

import artwork.ArtworkLoader;
import model.WidgetInfo;
import player.MusicPlayer;

/**
 * Picture helpers the screens share: the home-screen widgets on offer with their previews, a
 * set's screen, and the current song's artwork as a background.
 */
public class ImageUtil {

    /**
     * Returns a new list on each call, small widget first, then large. Each entry pairs a preview
     * drawable and a label with its widget class.
     */
    public static List<WidgetInfo> getWidgetList() {
        List<WidgetInfo> list = new ArrayList<>();
        list.add(new WidgetInfo(R.drawable.hidden_widget_small_preview, R.string.hidden_widget_small, MusicWidgetSmall.class));
        list.add(new WidgetInfo(R.drawable.hidden_widget_large_preview, R.string.hidden_widget_large, MusicWidgetLarge.class));
        return list;
    }

    /** Opens the screen of the set's songs. */
    public static void showMusicSet(Activity activity, MusicSet set) {
        ActivityAlbumMusic.start(activity, set, false, true);
    }

    public static void loadBackground(ImageView view) {
        // Loads the artwork of the song current at call time, so call it again when the song
        // changes.
        ArtworkLoader.loadMusic(view, MusicPlayer.getInstance().getCurrentMusic());
    }
}
