/*
 * Shows a pickable list of either music sets or single songs, depending on mode, and collects the
 * rows the user taps. Loaded items are wrapped as Folder entries in allItems. filter copies the
 * matching ones into filtered, which is what the list shows, and selected keeps the tapped entries
 * across filtering. The loaders and setKeyword act only in their own mode, so resetMode must set
 * the mode before data for that mode is passed in.
 */
package app.music.adapter;

import android.text.TextUtils;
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

import helper.DialogBuilder;
import helper.MusicSetProvider;
import skin.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import folder.Folder;
import folder.MusicFolderItem;
import folder.MusicSetItem;

public abstract class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final BaseActivity activity;

    protected LayoutInflater inflater;

    /**
     * Search text, also used to highlight matches in song rows; it is null until set.
     */
    private String keyword;
    // 0 lists music sets, 1 lists single music entries.
    private int mode = 0;
    /**
     * Every loaded entry of the current mode, in load order.
     */
    private final List<Folder> allItems;
    /**
     * Entries the user has ticked; getSelected returns this same list rather than a copy.
     */
    private final List<Folder> selected;
    /**
     * The subset of allItems shown in the list, rebuilt by filter.
     */
    private final List<Folder> filtered;
    /**
     * Highlight colour, read from the theme once at construction.
     */
    private int themeColor;

    public SelectableListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        allItems = new ArrayList<>();
        selected = new ArrayList<>();
        filtered = new ArrayList<>();
        themeColor = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
    }

    public void filter(String keyword) {
        // A null or empty keyword shows everything; otherwise each item decides through matches.
        // The order of allItems is kept, and callers must notify the list themselves.
        filtered.clear();
        if (TextUtils.isEmpty(keyword)) {
            filtered.addAll(allItems);
        } else {
            for (Folder item : allItems) {
                if (item.matches(keyword)) {
                    filtered.add(item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares the mode as its view type; createItemHolder receives it so a subclass
        // can build a different holder per mode.
        return mode;
    }

    protected SelectableItemHolder createItemHolder(View itemView, int type) {
        return new SelectableItemHolder(itemView);
    }

    public List<Folder> getSelected() {
        return selected;
    }

    public int getMode() {
        return mode;
    }

    public void setKeyword(String keyword) {
        // Ignored in set mode, where the keyword can only come from resetMode.
        if (mode == 1) {
            this.keyword = keyword;
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicList(List<Music> musicList) {
        // Ignored unless in song mode; a null list leaves the adapter empty.
        if (mode == 1) {
            allItems.clear();
            filtered.clear();
            if (musicList != null) {
                for (Music music : musicList) {
                    allItems.add(new MusicFolderItem(music));
                }
            }
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicSetList(List<MusicSet> musicSets) {
        // Same as setMusicList but for set mode: each set becomes a MusicSetItem and the current
        // keyword is applied at once.
        if (mode == 0) {
            allItems.clear();
            filtered.clear();
            if (musicSets != null) {
                for (MusicSet item : musicSets) {
                    allItems.add(new MusicSetItem(item));
                }
            }
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void resetMode(int mode, String keyword) {
        // Empties the list for the new mode; the selected list is not cleared here.
        this.mode = mode;
        this.keyword = keyword;
        allItems.clear();
        filtered.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableItemHolder itemHolder = (SelectableItemHolder) holder;
        itemHolder.bind(filtered.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false);
        RecyclerView.ViewHolder holder = createItemHolder(itemView, viewType);
        ThemeManager.getInstance().applySkin(holder.itemView, activity);
        return holder;
    }

    protected abstract void bindMusicCover(ImageView view, Music music);

    protected abstract void bindSetCover(ImageView view, MusicSet set);

    public class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Folder item;
        TextView title;
        TextView artist;
        TextView description;
        ImageView cover;
        ImageView select;

        public SelectableItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_album);
            select = itemView.findViewById(R.id.music_item_select);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            description = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void bind(Folder item) {
            this.item = item;
            // Set rows show the folder name, the full path and a song count; any other item is
            // cast as a song.
            if (item instanceof MusicSetItem) {
                MusicSetItem setItem = (MusicSetItem) item;
                MusicSet set = setItem.getMusicSet();
                bindSetCover(cover, set);
                title.setText(new File(set.getPath()).getName());
                artist.setText(set.getPath());
                description.setText(MusicSetProvider.formatSongCount(set.getMusicCount()));
                description.setVisibility(View.VISIBLE);
            } else {
                MusicFolderItem fileItem = (MusicFolderItem) item;
                Music music = fileItem.getMusic();
                bindMusicCover(cover, music);
                // The keyword is highlighted in the theme colour in the song's title and artist.
                title.setText(DialogBuilder.highlight(music.getTitle(), keyword, themeColor));
                artist.setText(DialogBuilder.highlight(music.getArtist(), keyword, themeColor));
                description.setVisibility(View.GONE);
            }
            // Restores the tick from selected, since a recycled holder may still show the state of
            // its previous item.
            boolean isSelect = selected.contains(item);
            select.setSelected(isSelect);
        }

        @Override
        public void onClick(View v) {
            // Flips the tick, then adds or removes the item to match. contains and remove on
            // selected depend on Folder equality.
            select.setSelected(!select.isSelected());
            if (select.isSelected()) {
                selected.add(item);
            } else {
                selected.remove(item);
            }
        }
    }
}
