/*
 * Narrows the shared query after it runs. Rows are filtered by folder, may be re-sorted by date,
 * and are then cut to the limit. All three settings come from arguments that newInstance stores
 * under the keys loadData reads back.
 */
package videolist;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.VideoStyleFragment;

/**
 * The videos in a list: those under folderPath (null: all), newest first if asked, at most limit
 * of them (negative: no limit).
 */
public class VideoListFragment extends VideoStyleFragment {

    public static VideoListFragment newInstance(String folderPath, boolean newestFirst, int limit) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("folder_path", folderPath);
        arguments.putBoolean("newest_first", newestFirst);
        arguments.putInt("limit", limit);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object loadData(Object key) {
        String folderPath = requireArguments().getString("folder_path");
        int limit = requireArguments().getInt("limit");
        List<VideoItem> list = new ArrayList<>();
        for (VideoItem video : (List<VideoItem>) super.loadData(key)) {
            // The trailing slash keeps /a/b from matching /a/bc/x.mp4, while files in subfolders
            // such as /a/b/c/x.mp4 still pass.
            if (folderPath == null || video.path.startsWith(folderPath + "/")) {
                list.add(video);
            }
        }
        if (requireArguments().getBoolean("newest_first")) {
            // Sorts descending by date added. The sort is stable, so videos added in the same
            // second keep the title order from the query.
            Collections.sort(list, (a, b) -> Long.compare(b.date, a.date));
        }
        // With 25 matches and a limit of 10, the first 10 are copied out of the subList view. A
        // limit of 0 gives an empty list.
        return limit >= 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }
}
