/*
 * Downloads an image from a URL into a new artwork file and, only when the download succeeds,
 * points the song or set at that file. run works in a fixed order: it makes the file, downloads
 * into it, reads the old path, writes the new path to MusicDatabase and notifies MusicPlayer, then
 * deletes the old file if nothing uses it any more. The request type picks the song branch or the
 * set branch, and for a set isApplyAll also picks which player callback fires. The failure toast
 * is posted through TaskRunner instead of being shown from run's own thread.
 */
package artwork;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import audio.mp3player.music.player.R;
import data.MusicDatabase;
import player.MusicPlayer;
import util.AppContext;
import util.FolderUtils;
import util.IoUtils;
import util.TaskRunner;
import util.ToastUtils;

/**
 * Sets a picture from the net as the artwork of a request: downloads it into a new file of the
 * artwork folder, stores that file for the song or set as ArtworkDialog does for a local file,
 * and deletes the previous artwork file once nothing uses it. A failed download changes nothing
 * and says so.
 */
public class ArtworkSaveTask implements Runnable {

    /**
     * Also gives the artwork path being replaced, which run reads before the database is updated.
     */
    private final ArtworkRequest request;
    private final String url;

    public ArtworkSaveTask(ArtworkRequest request, String url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public void run() {
        File file = AlbumArtUtils.createArtworkFile(false);
        // On failure the empty or partly written file is removed, so no stray file stays in the
        // artwork folder, and the database and player are left alone.
        if (!download(file)) {
            file.delete();
            TaskRunner.getInstance().post(() -> ToastUtils.show(AppContext.getInstance().getContext(), R.string.download_failed));
            return;
        }
        String path = file.getPath();
        // This must be read before updateMusicArtwork or updateSetArtwork, so it still holds the
        // previous artwork and not the new path.
        String oldPath = request.getArtworkPath();
        MusicDatabase database = MusicDatabase.getInstance();
        if (request.isMusic()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            database.updateMusicArtwork(music, path);
            MusicPlayer.getInstance().onMusicArtworkChanged(music.getId(), path);
        } else {
            MusicSetArtworkRequest setRequest = (MusicSetArtworkRequest) request;
            MusicSet set = setRequest.getMusicSet();
            database.updateSetArtwork(set, path, setRequest.isApplyAll());
            // With apply-all, every song of the set took the new path, so the player is told for
            // each song; otherwise only the set's own picture changed.
            if (setRequest.isApplyAll()) {
                MusicPlayer.getInstance().onMusicListArtworkChanged(database.getMusicList(set), path);
            } else {
                MusicPlayer.getInstance().onArtworkChanged();
            }
        }
        // This runs after the update, so the request's own row no longer counts as a use, and a
        // file still shared by another song or set is kept. Null means there was no previous
        // artwork.
        if (oldPath != null && !database.isArtworkInUse(oldPath)) {
            FolderUtils.delete(new File(oldPath));
        }
    }

    private boolean download(File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as failure and leaves the file empty.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; with a non-empty
            // buffer a read returns at least one byte until then.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
