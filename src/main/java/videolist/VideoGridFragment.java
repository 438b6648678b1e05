/*
 * Supplies a two-span GridLayoutManager to the shared video page. Loading, the menu and taps all
 * come from VideoStyleFragment, and newInstance takes no arguments.
 */
package videolist;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import video.VideoStyleFragment;

/**
 * The videos in a grid of two columns.
 */
public class VideoGridFragment extends VideoStyleFragment {

    public static VideoGridFragment newInstance() {
        return new VideoGridFragment();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }
}
