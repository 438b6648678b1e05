/*
 * Maps a set id to the drawable shown when that set has no artwork of its own.
 */
package artwork;

import audio.mp3player.music.player.R;

/**
 * The picture a set shows when it has no artwork of its own: each built-in list of the playlist
 * page has its own, user playlists share one, other sets take their kind's default.
 */
public class DefaultArtwork {

    /**
     * Order matters: 1 is tested before the setId > 1 branch, so id 1 gets
     * library_artwork_favorite while 2 and above get library_artwork_playlist. Any id not listed,
     * such as -5 or 0, falls through to default_artwork_album.
     */
    public static int getDefaultResource(int setId) {
        if (setId == 1) {
            return R.drawable.library_artwork_favorite;
        } else if (setId == -3) {
            return R.drawable.library_artwork_last_added;
        } else if (setId == -2) {
            return R.drawable.library_artwork_recent;
        } else if (setId == -11) {
            return R.drawable.library_artwork_top;
        } else if (setId > 1) {
            return R.drawable.library_artwork_playlist;
        } else if (setId == -4) {
            return R.drawable.default_artwork_artist;
        } else if (setId == -8) {
            return R.drawable.default_artwork_genre;
        } else if (setId == -6) {
            return R.drawable.default_artwork_folder;
        }
        return R.drawable.default_artwork_album;
    }
}
