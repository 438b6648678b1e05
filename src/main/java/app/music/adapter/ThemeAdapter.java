/*
 * Shows picture themes led by an entry that opens the system image picker. Tapping a ready theme
 * copies it and prepares the copy on a worker thread. Back on the UI thread, the copy becomes the
 * current theme and the check mark moves through an "updateState" payload. Themes whose image must
 * be downloaded first track progress through DownloadManager and a GlideCache listener registered
 * by each holder. A long press on a ready theme opens its menu dialog. Each row position is one
 * ahead of its list index because of the leading entry.
 */
package app.music.adapter;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.base.activity.BActivity;
import com.prisario.music.model.download.DownloadProgressView;

import app.theme.PictureColorTheme;
import app.theme.SkinStore;
import skin.ThemeManager;
import cache.DownloadListener;
import cache.GlideCache;
import download.DownloadManager;
import executor.ThreadExecutors;
import util.AppContext;
import util.CollectionUtils;
import util.DebugConfig;
import util.MusicUtils;
import util.ToastUtils;
import util.ViewUtil;

import helper.DialogBuilder;
import dialog.SkinMenuDialog;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PictureColorTheme> themes;
    /**
     * The theme shown with the check mark; the holders compare against it with MusicUtils.isSame.
     */
    private PictureColorTheme current;
    private BActivity activity;

    public ThemeAdapter(BActivity activity) {
        this.activity = activity;
    }

    private void applyTheme(PictureColorTheme theme) {
        // Reached on the UI thread through applyWhenReady. It installs the theme globally, then
        // setCurrent moves the check mark.
        ThemeManager.getInstance().setCurrentTheme(theme);
        setCurrent(theme);
    }

    /**
     * Called from the executor, so prepare runs off the UI thread. If it fails, a failure toast is
     * posted to the UI thread and nothing is applied.
     */
    private void applyWhenReady(PictureColorTheme theme) {
        if (!theme.init(AppContext.getInstance().getContext())) {
            activity.runOnUiThread(() -> ToastUtils.show(activity, R.string.failed));
            return;
        }
        activity.runOnUiThread(() -> applyTheme(theme));
    }

    /**
     * Applies a copy of the theme. The copy, not the list item, takes the skin store's accent
     * colour and is then prepared in the background.
     */
    private void selectTheme(PictureColorTheme theme) {
        PictureColorTheme copy = theme.copy(false);
        ((SkinStore) ThemeManager.getInstance().getSkinStore()).applyAccentColor(copy);
        ThreadExecutors.getExecutor().execute(() -> applyWhenReady(copy));
    }

    // The first position holds the "add theme" entry.
    @Override
    public int getItemCount() {
        int size = CollectionUtils.size(themes);
        // No themes means no rows at all, not even the add entry; 3 themes give 4 rows.
        return size > 0 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add entry and type 1 a theme row.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public void addTheme(PictureColorTheme theme) {
        if (themes != null) {
            themes.add(theme);
            // Adding the first theme inserts two rows at 0, the add entry and the theme. Otherwise
            // one row is inserted at the end, e.g. position 3 when the list now holds 3 themes.
            // The call is ignored while the themes list is null.
            notifyItemRangeInserted(themes.size() == 1 ? 0 : getItemCount() - 1, themes.size() == 1 ? 2 : 1);
        }
    }

    public List<PictureColorTheme> getThemes() {
        return themes;
    }

    public PictureColorTheme getCurrent() {
        return current;
    }

    public void removeTheme(PictureColorTheme theme) {
        if (themes != null) {
            int index = themes.indexOf(theme);
            if (index >= 0) {
                themes.remove(index);
                // Shifted by one for the "add theme" entry at 0, which goes with the last theme.
                notifyItemRangeRemoved(themes.isEmpty() ? 0 : index + 1, themes.isEmpty() ? 2 : 1);
            }
        }
    }

    public void setThemes(List<PictureColorTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            // The row position minus one for the add entry gives the list index.
            viewHolder.bindTheme(themes.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder.getItemViewType() == 1 && !payloads.isEmpty()) {
            ((ThemeViewHolder) holder).refreshState();
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        if (viewType == 0) {
            return new AddThemeHolder(inflater.inflate(R.layout.activity_theme_item_add, parent, false));
        }
        return new ThemeViewHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    public void setCurrent(PictureColorTheme theme) {
        if (current != theme) {
            current = theme;
            int size = getItemCount();
            if (size > 1) {
                // Refreshes only theme rows, starting at 1 for size − 1 rows; with 3 themes that
                // is rows 1 to 3, and the add entry is left alone. Nothing happens when the theme
                // is unchanged.
                notifyItemRangeChanged(1, size - 1, "updateState");
            }
        }
    }

    private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddThemeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The picked image returns to the activity's onActivityResult with request code 1;
                // any exception while starting the picker shows a toast and is logged.
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtils.show(activity, R.string.failed);
                DebugConfig.logError("AddHolder", e);
            }
        }
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, DownloadListener {

        private ImageView cover;
        private ImageView check;
        private DownloadProgressView progress;
        private PictureColorTheme theme;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.theme_image);
            check = itemView.findViewById(R.id.theme_check);
            progress = itemView.findViewById(R.id.theme_progress);
            cover.setOnLongClickListener(this);
            cover.setOnClickListener(this);
            progress.setOnClickListener(this);
        }

        @Override
        public void onProgress(String name, long progress, long total) {
            // Events for other image names leave this row alone. Progress is shown as a fraction,
            // e.g. 512 of 2048 gives 0.25.
            if (MusicUtils.isSame(name, theme.getImageName())) {
                this.progress.setState(2);
                this.progress.setProgress((float) progress / total);
            }
        }

        @Override
        public void onStart(String name) {
            if (MusicUtils.isSame(name, theme.getImageName())) {
                progress.setState(2);
                progress.setProgress(0.0f);
            }
        }

        @Override
        public void onFinish(String name, int code) {
            if (MusicUtils.isSame(name, theme.getImageName())) {
                // Code 0 marks the image ready (state 3), which lets a tap apply the theme. Code 1
                // shows a failure toast and any other code an error dialog; both reset to state 0
                // so the user can start again.
                if (code == 0) {
                    progress.setState(3);
                    ToastUtils.show(activity, R.string.download_succeed);
                } else if (code == 1) {
                    progress.setState(0);
                    ToastUtils.show(activity, R.string.download_failed);
                } else {
                    progress.setState(0);
                    DialogBuilder.showDownloadError(activity);
                }
            }
        }

        void bindTheme(PictureColorTheme theme) {
            this.theme = theme;
            // The check mark shows only on the current theme.
            ViewUtil.setGone(check, !MusicUtils.isSame(theme, current));
            theme.loadInto(cover, 0);
            // Mode 2 themes have an image that must be downloaded first.
            if (theme.getMode() == 2) {
                progress.setState(DownloadManager.getState(theme.getImageName()));
                // The holder registers for this image's download events each time it is bound.
                GlideCache.addListener(theme.getImageName(), this);
            } else {
                // Themes without a downloadable image count as ready at once.
                progress.setState(3);
            }
        }

        public void refreshState() {
            ViewUtil.setGone(check, !MusicUtils.isSame(theme, current));
        }

        @Override
        public void onClick(View v) {
            if (v == cover) {
                // The progress state serves as the downloaded flag and the check mark's visibility
                // as the applied flag, so taps on a theme still downloading or already applied do
                // nothing.
                boolean downloaded = progress.getState() == 3;
                boolean applied = check.getVisibility() == View.VISIBLE;
                if (downloaded && !applied) {
                    selectTheme(theme);
                }
            } else if (v == progress && progress.getState() == 0) {
                // Only state 0 starts a download, and state 1 is set at once, before any progress
                // event arrives.
                progress.setState(1);
                DownloadManager.download(theme.getImageName(), this);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Themes of other modes always count as ready; returning false for a pending download
            // leaves the long press unconsumed.
            boolean downloaded = theme.getMode() == 2 ? DownloadManager.getState(theme.getImageName()) == 3 : true;
            if (downloaded) {
                SkinMenuDialog.newInstance(theme).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }
}
