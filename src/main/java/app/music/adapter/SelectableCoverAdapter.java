/*
 * Supplies cover loading for SelectableListAdapter: songs use their own artwork and sets use a
 * folder image looked up by a key built from the set's path, as in MusicCoverAdapter.
 */
package app.music.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import artwork.ArtworkLoader;
import artwork.ArtworkOptions;
import util.FolderUtils;

public class SelectableCoverAdapter extends SelectableListAdapter {

    public SelectableCoverAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void bindMusicCover(ImageView view, Music music) {
        ArtworkLoader.loadMusic(view, music);
    }

    @Override
    protected void bindSetCover(ImageView view, MusicSet set) {
        ArtworkLoader.loadFolder(view, ArtworkOptions.forPath(FolderUtils.getPathKey(set.getPath())));
    }
}
