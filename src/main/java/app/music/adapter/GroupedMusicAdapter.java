/*
 * Shows two stacked sections in one RecyclerView, a list of music sets with folder paths followed
 * by a list of songs, and lets the user un-hide items of either kind. setData caches both section
 * sizes plus their header rows, and getItemViewType and onBindViewHolder map each adapter position
 * back into the right list from those cached counts, so setData must run before the list is laid
 * out. Subclasses supply only the cover loading through the two abstract bind methods. The inner
 * holders call those methods, run un-hide writes on a background executor, and then ask the player
 * to reload its music lists.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.List;

import model.MusicGroup;
import player.MusicPlayer;
import skin.ThemeManager;
import util.CollectionUtils;
import data.MusicDatabase;
import data.BackgroundExecutor;
import dialog.DirectoryRestoreDialog;

public abstract class GroupedMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Source of both sections; onBindViewHolder reads sets and songs from it by position.
     */
    protected MusicGroup<List<MusicSet>, List<Music>> data;
    /**
     * Rows in the set section, including its header when both sections are shown; also the
     * position where the song section starts.
     */
    protected int setCount;
    /**
     * Rows in the song section, including its header when both sections are shown.
     */
    protected int musicCount;
    protected boolean hasSets;
    protected boolean hasMusic;

    public GroupedMusicAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Factory hook for song rows, so a subclass can return its own holder; onCreateViewHolder
     * calls it for view type 3.
     */
    protected MusicItemHolder createMusicHolder(View itemView) {
        return new MusicItemHolder(itemView);
    }

    /**
     * Factory hook for set rows, used for view type 1.
     */
    protected MusicSetItemHolder createSetHolder(View itemView) {
        return new MusicSetItemHolder(itemView);
    }

    public void setData(MusicGroup<List<MusicSet>, List<Music>> data) {
        this.data = data;
        setCount = CollectionUtils.size(data.getSets());
        hasSets = setCount > 0;
        musicCount = CollectionUtils.size(data.getMusics());
        hasMusic = musicCount > 0;
        // Each section gets a header row only when both sections are shown.
        if (hasSets && hasMusic) {
            // Example: 2 sets and 3 songs give setCount 3 and musicCount 4, so getItemCount
            // returns 7.
            setCount++;
        }
        if (hasSets && hasMusic) {
            musicCount++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return setCount + musicCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the set header, 1 a set row, 2 the song header and 3 a song row. With 2
        // sets and 3 songs, position 0 is type 0, positions 1 to 2 are type 1, position 3 is type
        // 2 and positions 4 to 6 are type 3.
        if (position < setCount) {
            if (position == 0 && hasMusic && hasSets) {
                return 0;
            }
            return 1;
        }
        if (position == setCount && hasMusic && hasSets) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Removes the set header from the index. Song rows then also subtract setCount, which
        // still counts that header, so both headers are skipped. With 2 sets and 3 songs, position
        // 4 becomes 3, and 3 minus 3 picks song 0.
        if (hasSets && hasMusic) {
            position--;
        }
        // Header rows, types 0 and 2, have nothing to bind.
        if (type == 1) {
            MusicSetItemHolder itemHolder = (MusicSetItemHolder) holder;
            itemHolder.bind(data.getSets().get(position));
        } else if (type == 3) {
            MusicItemHolder itemHolder = (MusicItemHolder) holder;
            itemHolder.bind(data.getMusics().get(position - setCount));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            holder = new HeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_set_header, parent, false));
        } else if (viewType == 1) {
            holder = createSetHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        } else if (viewType == 2) {
            holder = new HeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_music_header, parent, false));
        } else {
            holder = createMusicHolder(inflater.inflate(R.layout.activity_hidden_folders_music_item, parent, false));
        }
        // Each new holder is skinned once here; bind does not apply the theme again.
        ThemeManager.getInstance().applySkin(holder.itemView, activity);
        return holder;
    }

    /**
     * Subclasses load the cover image for a song row; this is called on every bind.
     */
    protected abstract void bindMusicCover(ImageView view, Music music);

    protected abstract void bindSetCover(ImageView view, MusicSet set);

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Music music;
        TextView title;
        TextView artist;
        ImageView cover;
        ImageView menu;

        public MusicItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_album);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            // Both the menu icon and the whole row go to onClick, which tells them apart by the
            // clicked view.
            menu.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        private void unhideMusic() {
            // Un-hides the song on the background executor; the lists reload only after the
            // write, so the row leaves the hidden list and returns to the library.
            MusicDatabase.getInstance().updateHidden(music, false);
            MusicPlayer.getInstance().notifyMusicListChanged();
        }

        public void bind(Music music) {
            this.music = music;
            title.setText(music.getTitle());
            artist.setText(music.getArtist());
            bindMusicCover(cover, music);
        }

        @Override
        public void onClick(View v) {
            if (v == menu) {
                // A menu tap un-hides the song off the UI thread; a tap elsewhere on the row opens
                // the restore dialog for that song instead.
                BackgroundExecutor.execute(() -> unhideMusic());
            } else {
                DirectoryRestoreDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    public class MusicSetItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MusicSet set;
        TextView title;
        TextView artist;
        ImageView cover;
        ImageView menu;

        public MusicSetItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_album);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            // Only the menu icon is clickable on a set row; the row itself has no click handler.
            menu.setOnClickListener(this);
        }

        private void unhideSet() {
            // Clears the hidden flag for the set's folder, then asks the player to reload its
            // music lists, as unhideMusic does.
            MusicDatabase.getInstance().setFolderHidden(set, false);
            MusicPlayer.getInstance().notifyMusicListChanged();
        }

        public void bind(MusicSet set) {
            this.set = set;
            // The title is the last path segment and the subtitle is the full path, so
            // "/storage/Music/Rock" shows "Rock" above the whole path.
            title.setText(new File(this.set.getPath()).getName());
            artist.setText(this.set.getPath());
            bindSetCover(cover, set);
        }

        @Override
        public void onClick(View v) {
            if (v == menu) {
                BackgroundExecutor.execute(() -> unhideSet());
            }
        }
    }
}
