/*
 * Works on a list of songs. The list holds either the one song from the intent or every song of
 * the set, loaded in the background. onLoadFinished fills the fields from the first song, and that
 * first song also serves later as the baseline that shows which fields were changed. save writes
 * every song on BackgroundExecutor, then goes back to the main thread through TaskRunner to
 * report, announce a set rename and close.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import event.MusicSetChangedEvent;
import player.MusicPlayer;
import util.EditTextHelper;
import util.TaskRunner;
import util.ToastUtils;
import util.ViewUtil;
import utils.StatusBarUtil;

/**
 * Edits the title, artist, album and genre tags of one song, or the artist, album and genre of
 * all songs of an album, artist or genre set (the fields start with its first song's tags, and
 * only the fields changed are written). Save stores them in MusicDatabase.
 */
public class ActivityEditTags extends BaseActivity {
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private List<Music> musics;

    public static void start(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("set", set);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actions_activity_edit_tags;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleEdit = findViewById(R.id.actions_edit_title);
        artistEdit = findViewById(R.id.actions_edit_artist);
        albumEdit = findViewById(R.id.actions_edit_album);
        genreEdit = findViewById(R.id.actions_edit_genre);
        // A set has no shared title, so the title field is hidden when a set is being edited.
        ViewUtil.setGone(findViewById(R.id.actions_edit_title_layout), getIntent().hasExtra("set"));
        findViewById(R.id.actions_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The tag is not used by loadInBackground; it always decides from the intent.
        reloadData(null);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        if (getIntent().hasExtra("set")) {
            // The set branch reads the database. The single-song branch only wraps the intent's
            // music in a list.
            return MusicDatabase.getInstance().getMusicList(getIntent().<MusicSet>getParcelableExtra("set"));
        }
        List<Music> list = new ArrayList<>();
        list.add(getIntent().<Music>getParcelableExtra("music"));
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        musics = (List<Music>) result;
        // An empty set leaves every field blank, and save then does nothing.
        if (!musics.isEmpty()) {
            Music first = musics.get(0);
            titleEdit.setText(first.getTitle());
            artistEdit.setText(first.getArtist());
            albumEdit.setText(first.getAlbum());
            genreEdit.setText(first.getGenre());
        }
    }

    private void save() {
        // Ignored until the load has finished, or when there is nothing to edit.
        if (musics == null || musics.isEmpty()) {
            return;
        }
        final String title = EditTextHelper.getText(titleEdit, true);
        // For a set the hidden title field still holds the first song's title, so this check
        // concerns it as well.
        if (title.isEmpty()) {
            ToastUtils.show(this, R.string.equalizer_edit_input_error);
            return;
        }
        final Music first = musics.get(0);
        final String artist = EditTextHelper.getText(artistEdit, true);
        final String album = EditTextHelper.getText(albumEdit, true);
        final String genre = EditTextHelper.getText(genreEdit, true);
        final MusicSet set = getIntent().getParcelableExtra("set");
        // Copied into final locals so the background runnable has a fixed snapshot of the input.
        final List<Music> list = musics;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Music music : list) {
                    // A field equal to the first song's value counts as unchanged, and each song
                    // keeps its own value. For example, if the first artist is "A" and the field
                    // still reads "A", every song keeps its own artist; if genre becomes "Rock",
                    // every song gets "Rock". The title is taken from the field only for a single
                    // song.
                    MusicDatabase.getInstance().updateMusicTags(new Music(music.getId(), music.getPath(),
                            set == null ? title : music.getTitle(),
                            artist.equals(first.getArtist()) ? music.getArtist() : artist,
                            album.equals(first.getAlbum()) ? music.getAlbum() : album,
                            genre.equals(first.getGenre()) ? music.getGenre() : genre,
                            music.getDuration(), music.getSize(), music.getDate()));
                }
                // Back on the main thread for the toast, the event and finish.
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityEditTags.this, R.string.succeed);
                        if (set != null) {
                            // Only a set can be renamed, because its name is one of its songs'
                            // tags.
                            postSetChanged(set, artist, album, genre);
                        }
                        MusicPlayer.getInstance().notifyMusicListChanged();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The set is named by one of the tags; when that tag changed, the screens showing the set
     * hear of its new name.
     */
    private void postSetChanged(MusicSet set, String artist, String album, String genre) {
        // A set id of -4 takes its name from the artist, -5 from the album, and any other id from
        // the genre.
        String name = set.getId() == -4 ? artist : (set.getId() == -5 ? album : genre);
        if (!name.equals(set.getName())) {
            MusicSet newSet = new MusicSet();
            // The original set is left unchanged, so the event carries both the old name and the
            // new one.
            newSet.copyFrom(set);
            newSet.setName(name);
            MusicPlayer.getInstance().postEvent(new MusicSetChangedEvent(set, newSet));
        }
    }
}
