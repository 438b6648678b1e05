/*
 * Runs one background job and one adapter. loadInBackground groups every song in the list that
 * getMusicList(-16) returns by its parent folder, then builds one MusicSet for each folder.
 * onLoadFinished hands those sets to FolderAdapter. onDataChanged repeats the load, so the list
 * follows changes to the library. Each row opens that folder's songs in ActivityAlbumMusic.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import artwork.ArtworkLoader;
import artwork.ArtworkOptions;
import data.MusicDatabase;
import helper.MusicSetProvider;
import helper.ToolbarUtil;
import skin.ThemeManager;
import utils.StatusBarUtil;

/**
 * The directory entry of the folder list: every folder that holds songs (hidden ones too), by
 * path, with its song count. A folder opens its songs.
 */
public class ActivityMusicDirectory extends BaseActivity {

    private FolderAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.library_activity_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitle(R.string.data_directory);
        ToolbarUtil.applyMenuStyle(toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        reloadData(null);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        // Keys sort by path regardless of case. Paths that differ only in case share one entry,
        // which keeps the spelling of the first one seen.
        TreeMap<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Music music : MusicDatabase.getInstance().getMusicList(-16)) {
            String folder = new File(music.getPath()).getParent();
            Integer count = counts.get(folder);
            // Counts songs per folder. For example, three songs under one directory give that
            // directory's path a count of 3.
            counts.put(folder, count == null ? 1 : count + 1);
        }
        List<MusicSet> folders = new ArrayList<>();
        // Iterating the TreeMap gives the folders already sorted, so no separate sort is needed.
        for (String path : counts.keySet()) {
            MusicSet folder = new MusicSet(-6);
            // The full path serves as both the name and the path.
            folder.setName(path);
            folder.setPath(path);
            folder.setCount(counts.get(path));
            folders.add(folder);
        }
        return folders;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object tag, Object result) {
        // Runs on the main thread and replaces the whole list, so a full notifyDataSetChanged is
        // used.
        adapter.folders = (List<MusicSet>) result;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        reloadData(null);
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so the list shows nothing until the first load finishes.
         */
        private List<MusicSet> folders = new ArrayList<>();

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is enough when rows are
            // reached through itemView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_set_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MusicSet folder = folders.get(position);
            View view = holder.itemView;
            ArtworkLoader.loadFolder((ImageView) view.findViewById(R.id.music_item_image), ArtworkOptions.forPath(folder.getPath()));
            ((TextView) view.findViewById(R.id.music_item_title)).setText(MusicSetProvider.getTitle(folder));
            ((TextView) view.findViewById(R.id.music_item_extra)).setText(folder.getPath() + " · " + MusicSetProvider.formatSongCount(folder.getMusicCount()));
            // The listener is set again on every bind, because a recycled row must open the folder
            // it shows now.
            view.setOnClickListener(v -> ActivityAlbumMusic.start(ActivityMusicDirectory.this, folder, false, true));
            // The skin is applied on every bind, because recycled rows may carry the look of an
            // earlier theme.
            ThemeManager.getInstance().applySkin(view);
        }
    }
}
