/*
 * Draws the current song into every placed widget and keeps the widgets in step with the player.
 * onUpdate first calls followPlayer with the application context, then redraws the widgets of its
 * own class. followPlayer registers one song-change listener for each distinct player object it
 * sees, and that listener redraws every placed widget through updateAll. WIDGETS and LAYOUTS are
 * parallel arrays, so the widget class at index i is always drawn with the layout at index i.
 * Adding a widget size means adding to both arrays at the same index. createViews is the only
 * place that fills a layout.
 */
package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;

import player.MusicPlayer;
import ui.PlayQueueListener;
import util.PrefUtil;

/**
 * Base of the home-screen widgets: each shows the current song (title, artist, and album where
 * its layout has a place for it) and opens the app when tapped. From the app start (or the first
 * widget update in this process) every widget follows the player's song changes.
 */
public abstract class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Parallel to LAYOUTS: the index matches a widget class to its layout, and both loops below
     * depend on the two arrays having the same length.
     */
    private static final Class<?>[] WIDGETS = {MusicWidgetSmall.class, MusicWidgetLarge.class};
    private static final int[] LAYOUTS = {R.layout.hidden_widget_small, R.layout.hidden_widget_large};

    /**
     * The player that already has a listener from followPlayer. It guards against adding a second
     * listener to the same object on every widget update.
     */
    private static MusicPlayer followedPlayer;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        followPlayer(context.getApplicationContext());
        for (int i = 0; i < WIDGETS.length; i++) {
            // The match is on the exact runtime class, so a subclass that is not listed in WIDGETS
            // draws nothing.
            if (WIDGETS[i] == getClass()) {
                // All ids given to this update get the same RemoteViews in one call.
                appWidgetManager.updateAppWidget(appWidgetIds, createViews(context, LAYOUTS[i]));
            }
        }
    }

    /** Redraws every placed widget with the player's current song. */
    private static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int i = 0; i < WIDGETS.length; i++) {
            // Asks for the placed widgets of each class. A class with no widgets on the home
            // screen gives an empty array and is skipped.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, WIDGETS[i]));
            if (ids.length > 0) {
                manager.updateAppWidget(ids, createViews(context, LAYOUTS[i]));
            }
        }
    }

    /**
     * The listener keeps the given context for as long as the player lives. onUpdate passes the
     * application context, so no activity is held. A new listener is added only when getInstance
     * returns a different object than the one followed; repeated calls with the same player add
     * nothing.
     */
    public static void followPlayer(final Context context) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (followedPlayer != player) {
            followedPlayer = player;
            player.addListener(new PlayQueueListener() {
                @Override
                public void onMusicChanged(Music music) {
                    updateAll(context);
                }
            });
        }
    }

    private static RemoteViews createViews(Context context, int layoutId) {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // When the current song is not valid, the title shows the placeholder string and the
        // artist and album are blanked. Without that, text from an earlier song would remain.
        if (music.isValid()) {
            views.setTextViewText(R.id.widget_music_title, music.getTitle());
            views.setTextViewText(R.id.widget_music_artist, music.getArtist());
            views.setTextViewText(R.id.widget_music_album, music.getAlbum());
        } else {
            views.setTextViewText(R.id.widget_music_title, context.getString(R.string.hidden_widget_no_music));
            views.setTextViewText(R.id.widget_music_artist, "");
            views.setTextViewText(R.id.widget_music_album, "");
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and the same intent give every widget the same PendingIntent. Tapping any
        // widget opens MainActivity.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, intent, PrefUtil.getPendingIntentFlags()));
        return views;
    }
}
