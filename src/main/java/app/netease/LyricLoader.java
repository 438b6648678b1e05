package app.netease;

import java.util.List;

import util.CallGuard;
import util.TaskRunner;

import net.HttpResult;

import executor.ThreadExecutors;

public class LyricLoader {

    private final CallGuard guard = new CallGuard();
    private LyricCallback callback;
    private NetEaseSong song;
    private int searchCount;

    /**
     * Runs on the main thread. The result is delivered only if the song still matches the one last
     * passed to setSong, so results for an older song are dropped and the newer one stays
     * pending. A delivered song is cleared, so setting the same song again reloads it.
     */
    private void onLyricLoaded(NetEaseSong song, HttpResult<String> httpResult) {
        NetEaseSong now = this.song;
        if (song.equals(now)) this.song = null;
        if (callback != null && song.equals(now)) {
            callback.onLyricFound(song, httpResult.body);
        }
    }

    private void loadLyric(NetEaseSong song) {
        // The guard is checked once, before the blocking request. A release during the request
        // still stops delivery, because the callback is then null.
        if (guard.isCancelled()) return;
        HttpResult<String> httpResult = NetEaseCloudHelper.fetchLyric(song, 20 * 1000L);
        TaskRunner.getInstance().post(() -> onLyricLoaded(song, httpResult));
    }

    /**
     * Runs on the main thread. Only the last search's answer is delivered.
     */
    private void onSongsLoaded(int search, HttpResult<List<NetEaseSong>> httpResult) {
        if (callback != null && search == searchCount) {
            callback.onSongsFound(httpResult.body);
        }
    }

    private void searchSongsAsync(int search, String musicName, String artist) {
        if (guard.isCancelled()) return;
        HttpResult<List<NetEaseSong>> httpResult = NetEaseCloudHelper.searchSongs(musicName, artist, false, 20 * 1000L);
        TaskRunner.getInstance().post(() -> onSongsLoaded(search, httpResult));
    }

    /**
     * A repeated call with the same id is ignored while that song is pending.
     */
    public void setSong(NetEaseSong song) {
        if (song.equals(this.song)) return;
        this.song = song;
        ThreadExecutors.getExecutor().execute(() -> loadLyric(song));
    }

    public void searchSongsInBackground(String name, String artist) {
        int search = ++searchCount;
        ThreadExecutors.getExecutor().execute(() -> searchSongsAsync(search, name, artist));
    }

    /**
     * Clearing the callback also drops results already in flight.
     */
    public void release() {
        callback = null;
        guard.cancel();
    }

    public void setCallback(LyricCallback callback) {
        this.callback = callback;
    }

    public interface LyricCallback {

        void onSongsFound(List<NetEaseSong> songs);

        void onLyricFound(NetEaseSong song, String content);
    }
}
