/*
 * Supplies cover loading for GroupedMusicAdapter: song rows get their own artwork and set rows get
 * a folder image keyed by the set's path.
 */
package app.music.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import artwork.ArtworkLoader;
import artwork.ArtworkOptions;
import util.FolderUtils;

public class MusicCoverAdapter extends GroupedMusicAdapter {

    public MusicCoverAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void bindMusicCover(ImageView view, Music music) {
        ArtworkLoader.loadMusic(view, music);
    }

    @Override
    protected void bindSetCover(ImageView view, MusicSet set) {
        // FolderUtils turns the path into a key before the folder artwork is looked up.
        ArtworkLoader.loadFolder(view, ArtworkOptions.forPath(FolderUtils.getPathKey(set.getPath())));
    }
}
