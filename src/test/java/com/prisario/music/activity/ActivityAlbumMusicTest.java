/*
 * Drives the album screen on the scanned sample library: its header, song list and total time, the
 * header's layout on a small phone, the compact player bar and back handling with the sliding
 * panel raised. Each test calls TestLibrary.scan first so the database holds the sample songs.
 * settle follows any click that hands work to the player or the database.
 */
package com.prisario.music.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.entity.Music;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import data.MusicDatabase;
import dialog.MusicSetMenuDialog;
import player.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.LibraryKit.dialog;
import static com.prisario.music.LibraryKit.findText;
import static com.prisario.music.LibraryKit.nextActivity;
import static com.prisario.music.LibraryKit.open;
import static com.prisario.music.TestLibrary.settle;
import static com.prisario.music.LibraryKit.text;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumMusicTest {

    @Test
    public void albumScreenShowsHeaderSongsAndTotalTime() {
        TestLibrary.scan();
        // Album X holds two of the sample songs, so the list, the subtitle and the total time all
        // count those two.
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().getMusicSet(-5, "Album X"));
        assertEquals("Album X", text(activity, R.id.title));
        assertEquals("2 songs", text(activity, R.id.subtitle));
        assertEquals("00:01", text(activity, R.id.play_time));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(findText(list, "Song One") != null && findText(list, "Song Two") != null);
        activity.findViewById(R.id.menu_shuffle).performClick();
        settle();
        assertTrue(MusicPlayer.getInstance().getPlayMode().isShuffle());
        assertEquals("Album X", MusicPlayer.getInstance().getCurrentMusic().getAlbum());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void wholeHeaderShowsOnASmallPhoneAndItsMoreOpensTheSetMenu() {
        TestLibrary.scan();
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().getMusicSet(-5, "Album X"));
        // getGlobalVisibleRect is true when any part of a view shows. Comparing the shown height
        // with the full height requires each header view to be uncut vertically on the 360 by 640
        // dp screen.
        for (int id : new int[]{R.id.album, R.id.subtitle, R.id.play_time, R.id.change_picture, R.id.menu_shuffle, R.id.menu_more}) {
            View view = activity.findViewById(id);
            Rect shown = new Rect();
            assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }
        activity.findViewById(R.id.menu_more).performClick();
        settle();
        assertNotNull(dialog(activity, MusicSetMenuDialog.class));
    }

    @Test
    public void compactBarFollowsAndControlsThePlayer() {
        TestLibrary.scan();
        List<Music> songs = MusicDatabase.getInstance().getMusicList(-1);
        // The queue is set before the screen opens so the bar shows the first song as soon as it
        // is created.
        MusicPlayer.getInstance().setPlayQueue(songs);
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().getMusicSet(-5, "Album X"));
        View bar = activity.findViewById(R.id.main_fragment_banner_2);
        assertEquals(songs.get(0).getTitle(), text(activity, R.id.main_control_title));
        bar.findViewById(R.id.main_control_next).performClick();
        settle();
        assertEquals(songs.get(1).getTitle(), text(activity, R.id.main_control_title));
        // Favoriting acts on the current song, now the second one, and list 1 is then expected to
        // start with it.
        bar.findViewById(R.id.main_control_favorite).performClick();
        settle();
        assertTrue(bar.findViewById(R.id.main_control_favorite).isSelected());
        assertEquals(songs.get(1), MusicDatabase.getInstance().getMusicList(1).get(0));
        ((ViewGroup) bar).getChildAt(0).performClick();
        assertEquals(MusicPlayActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void backClosesAnOpenPanelBeforeTheScreen() {
        TestLibrary.scan();
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().getMusicSet(-5, "Album X"));
        SlidingUpPanelLayout panelLayout = activity.findViewById(R.id.main_sliding_up_panel);
        // Child 1 of the sliding layout is the panel; its collapsed top is the reference for both
        // position checks.
        View panel = panelLayout.getChildAt(1);
        int collapsedTop = panel.getTop();
        // Twelve events 10 ms apart. A down lands 40 px below the collapsed top, ten moves go
        // upward 40 px each and end 360 px above it, and an up lands at that last point, which
        // drags the panel open.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panelLayout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 160, collapsedTop + 40 - Math.min(i, 10) * 40, 0));
        }
        settle();
        assertTrue(panel.getTop() < collapsedTop);
        // The first back only collapses the panel to its old top and keeps the screen; the second
        // back finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(collapsedTop, panel.getTop());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
