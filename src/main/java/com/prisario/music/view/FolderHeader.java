/*
 * Builds a header view from a layout holding a horizontal RecyclerView and feeds that list through
 * an inner adapter. setFolders hands the list straight to the adapter, refreshes all rows, and
 * shows the header only when the list has items; the view starts hidden until then. Each bound row
 * shows the last segment of its folder's path, gets the skin applied, and opens that folder on
 * tap.
 */
package com.prisario.music.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;

import skin.ThemeManager;
import util.CollectionUtils;

/**
 * The header row of a folder's song list: a horizontal strip of its subfolders, a tap opening
 * one. Without subfolders the row takes no room.
 */
public class FolderHeader {

    private final Context context;
    private final View view;
    private final FolderAdapter adapter = new FolderAdapter();

    public FolderHeader(Context context) {
        this.context = context;
        // Inflated without a parent; getView() hands the view out for a container to hold.
        view = LayoutInflater.from(context).inflate(R.layout.library_folder_header, null);
        RecyclerView list = view.findViewById(R.id.library_folder_list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        view.setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void setFolders(ArrayList<MusicSet> folders) {
        // The caller's list is kept as it is, not copied, so later changes to it show only after
        // another setFolders call.
        adapter.folders = folders;
        adapter.notifyDataSetChanged();
        view.setVisibility(CollectionUtils.isEmpty(folders) ? View.GONE : View.VISIBLE);
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<MusicSet> folders;

        @Override
        public int getItemCount() {
            return CollectionUtils.size(folders);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.library_folder_header_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The item layout's root must be a TextView, as the next line casts it. File.getName
            // keeps the last path segment, so "/storage/Music/Rock" shows "Rock".
            MusicSet folder = folders.get(position);
            ((TextView) holder.itemView).setText(new File(folder.getPath()).getName());
            // The lambda captures this row's folder, so a recycled holder gets a fresh listener on
            // every bind.
            holder.itemView.setOnClickListener(v -> ActivityAlbumMusic.start(context, folder, false, true));
            // Runs on every bind, so a reused row is skinned again too.
            ThemeManager.getInstance().applySkin(holder.itemView);
        }
    }
}
