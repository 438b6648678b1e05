/*
 * The inner adapter reads the videos list directly, so the list and the adapter change together,
 * and only in onLoadFinished. loadData returns the rows untyped and onLoadFinished casts them
 * back. A subclass that overrides loadData, as VideoListFragment does, must therefore return a
 * List of VideoItem.
 */
package video;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import common.TimeFormatUtil;
import content.ContentFragment;
import settings.VideoSettings;
import skin.ThemeManager;
import util.ViewUtil;
import videostyle.VideoStyleEvent;

/**
 * A page of the device's videos: the MediaStore.Video rows by title, read in the background and
 * laid out by the subclass. showMenu lets the user pick a style: it is saved in VideoSettings and
 * posted as a VideoStyleEvent, which the hosting page follows. A tap opens the video in the
 * system's player.
 */
public abstract class VideoStyleFragment extends ContentFragment<BaseActivity> {

    private final List<VideoItem> videos = new ArrayList<>();
    private VideoAdapter adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.start_fragment_video;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.video_list);
        emptyView = view.findViewById(R.id.video_empty);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new VideoAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // Loading starts only once adapter and emptyView are set, because onLoadFinished uses
        // both.
        startLoading();
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    protected Object loadData(Object key) {
        List<VideoItem> list = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
        // Rows come back sorted by TITLE from the provider. try-with-resources closes the cursor
        // even if a read throws, and it accepts a null cursor, which simply yields an empty list.
        try (Cursor cursor = getHostActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                // These indexes follow the order of columns above: 0 id, 1 data path, 2 title, 3
                // duration, 4 date added. Reordering the array means changing these reads.
                list.add(new VideoItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(4)));
            }
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object key, Object data) {
        // The list is refilled in place rather than reassigned, because the adapter holds and
        // reads this same list.
        videos.clear();
        videos.addAll((List<VideoItem>) data);
        adapter.notifyDataSetChanged();
        // true is passed when rows exist, so the empty view's state follows whether the query
        // found anything.
        ViewUtil.setGone(emptyView, !videos.isEmpty());
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        startLoading();
    }

    public void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Item ids are the VideoSettings style constants, so the clicked item's id is the style
        // itself and needs no mapping.
        menu.getMenu().add(0, VideoSettings.STYLE_LIST, 0, R.string.start_video_list);
        menu.getMenu().add(0, VideoSettings.STYLE_GRID, 0, R.string.start_video_grid);
        menu.setOnMenuItemClickListener(item -> {
            // The style is saved before posting, so the setting already holds it when the event
            // goes out. Returning true marks the click as handled.
            VideoSettings.getInstance().setVideoStyle(item.getItemId());
            EventBus.getDefault().post(new VideoStyleEvent(item.getItemId()));
            return true;
        });
        menu.show();
    }

    private void open(VideoItem video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The row id is appended to the video content URI, giving that row's URI with a generic
        // video type.
        intent.setDataAndType(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id), "video/*");
        // Lets the receiving player read this one URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * One MediaStore.Video row: duration in ms, date added in seconds.
     */
    public static class VideoItem {
        public final long id;
        /**
         * Taken from the DATA column; VideoListFragment filters folders by its prefix, and sorts
         * on date for newest first.
         */
        public final String path;
        public final String title;
        public final int duration;
        public final long date;

        VideoItem(long id, String path, String title, int duration, long date) {
            this.id = id;
            this.path = path;
            this.title = title;
            this.duration = duration;
            this.date = date;
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        private final LayoutInflater inflater;

        VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.start_item_video, parent, false);
            // The skin is applied once per created row, not on each bind, since holders are
            // reused.
            ThemeManager.getInstance().applySkin(view);
            return new VideoHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            VideoItem video = videos.get(position);
            holder.titleView.setText(video.title);
            holder.extraView.setText(TimeFormatUtil.formatDuration(video.duration));
            // The listener is set on every bind, so a recycled row opens the video it now shows,
            // not the one it held before.
            holder.itemView.setOnClickListener(v -> open(video));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView extraView;

        VideoHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.video_title);
            extraView = view.findViewById(R.id.video_extra);
        }
    }
}
