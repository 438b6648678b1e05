/*
 * Lets the user choose the target playlist for songs passed either as a list ("musics") or as a
 * set ("set"). reloadData fills the screen: loadInBackground reads the playlists and
 * onLoadFinished replaces the adapter's list, and onDataChanged repeats this. A tap on a playlist
 * row, or a new playlist reported to onPlaylistCreated, goes to addTo. addTo writes to the
 * database on a background thread, then shows a toast, notifies the player and finishes on the
 * main thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import dialog.NewPlaylistDialog;
import helper.MusicSetProvider;
import player.MusicPlayer;
import skin.ThemeManager;
import util.TaskRunner;
import util.ToastUtils;
import utils.StatusBarUtil;

/**
 * "Add to playlist": a "new playlist" row and the playlists. A tap adds the songs given (a list,
 * or a set's songs read when the tap comes) to that playlist and closes the screen; the new
 * playlist row creates one through NewPlaylistDialog, which calls onPlaylistCreated.
 */
public class ActivityPlaylistSelect extends BaseActivity {
    /**
     * The adapter's backing list; row n (n >= 1) shows playlists.get(n - 1).
     */
    private final List<MusicSet> playlists = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * A single song takes the list path with the favourites offered.
     */
    public static void start(Activity activity, Music music) {
        startForSave(activity, Collections.singletonList(music), true);
    }

    /**
     * Only the set is stored; its songs are read later in addTo, on the background thread, when a
     * playlist is chosen.
     */
    public static void startForSet(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        intent.putExtra("set", set);
        // Sets always offer the favourites among the targets.
        intent.putExtra("withFavorite", true);
        activity.startActivity(intent);
    }

    /**
     * withFavorite offers the favourites (playlist 1) among the playlists.
     */
    public static void startForSave(Activity activity, List<Music> musics, boolean withFavorite) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        // Copied into an ArrayList as putParcelableArrayListExtra requires.
        intent.putParcelableArrayListExtra("musics", new ArrayList<>(musics));
        intent.putExtra("withFavorite", withFavorite);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actions_activity_playlist_select;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.actions_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter();
        recyclerView.setAdapter(adapter);
        // First load of the playlists; the null tag is passed through to both load methods, which
        // don't read it.
        reloadData(null);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        // Defaults to true, so the favourites are offered unless the caller passed false.
        return MusicDatabase.getInstance().getPlaylists(getIntent().getBooleanExtra("withFavorite", true));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        // Refills the same list object the adapter reads rather than swapping it.
        playlists.clear();
        playlists.addAll((List<MusicSet>) result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        // Any data change reloads the playlists, so names and song counts stay current.
        reloadData(null);
    }

    public void onPlaylistCreated(MusicSet set) {
        // A just-created playlist receives the songs at once, as a tap on its row would.
        addTo(set);
    }

    private void addTo(final MusicSet playlist) {
        // The start methods set exactly one of these: musics for start and startForSave, set for
        // startForSet.
        final List<Music> musics = getIntent().getParcelableArrayListExtra("musics");
        final MusicSet set = getIntent().getParcelableExtra("set");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // musics wins when present; otherwise the set's songs are read now, on this
                // background thread. false means the playlist already holds the songs.
                final boolean added = MusicDatabase.getInstance().addMusicsToPlaylist(
                        musics != null ? musics : MusicDatabase.getInstance().getMusicList(set), playlist);
                // The toast, the player refresh and finish run on the main thread.
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityPlaylistSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                        MusicPlayer.getInstance().notifyMusicListChanged();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Row 0 is "new playlist", then one row a playlist.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.actions_item_playlist, parent, false);
            ThemeManager.getInstance().applySkin(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView title = holder.itemView.findViewById(R.id.actions_item_title);
            TextView count = holder.itemView.findViewById(R.id.actions_item_count);
            // Row 0 is not a playlist; return keeps it from being bound as playlists.get(-1).
            if (position == 0) {
                title.setText(R.string.new_list);
                // Clears a count a recycled playlist row may still show.
                count.setText(null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewPlaylistDialog.newInstance(0).show(getSupportFragmentManager(), null);
                    }
                });
                return;
            }
            // Offset by one for the new-playlist row, so position 3 shows playlists.get(2).
            final MusicSet playlist = playlists.get(position - 1);
            title.setText(playlist.getName());
            count.setText(MusicSetProvider.formatSongCount(playlist.getMusicCount()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTo(playlist);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for "new playlist", so an empty list still shows one row.
            return playlists.size() + 1;
        }
    }
}
