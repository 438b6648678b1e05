/*
 * Saves a set's dragged song order. It first switches the set's sort setting to "sort", not
 * reversed, on the calling thread, and then hands the database write of the list to
 * BackgroundExecutor.
 */
package data;

import com.prisario.music.entity.Music;

import java.util.ArrayList;

import helper.AppSettings;

/**
 * Stores the order a user dragged a set's songs into, in the background and in the order the
 * drags happened. The set then shows its stored order ("sort"), so the drag stays.
 */
public class QueueOrderSaver {

    public void save(ArrayList<Music> musics, int setId) {
        AppSettings.getInstance().setMusicSetSort(setId, "sort");
        AppSettings.getInstance().setMusicSetSortReverse(setId, false);
        // The lambda keeps a reference to the same list, so the write stores whatever that list
        // holds when the task runs.
        BackgroundExecutor.execute(() -> MusicDatabase.getInstance().saveSortOrder(musics, setId));
    }
}
