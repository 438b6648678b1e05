/*
 * A RequestOptions subclass that sets placeholder and error to one drawable and carries an
 * optional folder path, which ArtworkLoader.loadFolder reads.
 */
package artwork;

import com.bumptech.glide.request.RequestOptions;

import audio.mp3player.music.player.R;

/**
 * Glide options for artwork: the default picture of the kind of item (shown while loading and
 * when there is no artwork) and, for a folder, the folder path the artwork belongs to.
 */
public class ArtworkOptions extends RequestOptions {

    /**
     * autoClone makes any later change to this shared instance act on a copy, so no caller can
     * alter DEFAULT for everyone else; its path is null.
     */
    public static final ArtworkOptions DEFAULT = (ArtworkOptions) new ArtworkOptions(R.drawable.default_artwork, null).autoClone();

    private final String path;

    private ArtworkOptions(int defaultRes, String path) {
        this.path = path;
        placeholder(defaultRes);
        error(defaultRes);
    }

    public static ArtworkOptions forPath(String path) {
        // Folder options always use the folder picture.
        return new ArtworkOptions(R.drawable.default_artwork_folder, path);
    }

    /**
     * Options for a set of the given id: artists (-4), genres (-8) and folders (-6) have their
     * own default picture, every other set the album one.
     */
    public static ArtworkOptions forType(int setId) {
        int res;
        if (setId == -4) {
            res = R.drawable.default_artwork_artist;
        } else if (setId == -8) {
            res = R.drawable.default_artwork_genre;
        } else if (setId == -6) {
            res = R.drawable.default_artwork_folder;
        } else {
            res = R.drawable.default_artwork_album;
        }
        return new ArtworkOptions(res, null);
    }

    String getPath() {
        // Null for DEFAULT and for options from forType.
        return path;
    }
}
