/*
 * Filters the given themes down to the picture skins it can show, and draws each one with a check
 * mark on the one matching selectedSkin. A tap hands a copy of the skin to ThemeManager. The
 * selection is set before the skin finishes loading. The theme switch follows on the main thread
 * once init succeeds in the background.
 */
package app.music.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.PictureColorTheme;
import app.theme.SkinStore;
import download.DownloadManager;
import executor.ThreadExecutors;
import skin.ThemeManager;
import util.MusicUtils;
import util.ViewUtil;

/**
 * The picture skins (type 2) of SkinPickerDialog in a row. A tap applies the skin at once (a
 * copy, with the user's accent, loaded off the main thread) and marks it selected; a network
 * skin not downloaded yet is skipped.
 */
public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinHolder> {

    private final Activity activity;
    private final List<PictureColorTheme> skins = new ArrayList<>();
    /**
     * Either a copy made by apply or whatever setSelectedSkin received, never an object of skins,
     * so every comparison goes through MusicUtils.isSame.
     */
    private PictureColorTheme selectedSkin;

    public SkinAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSkins(List<PictureColorTheme> list) {
        skins.clear();
        for (PictureColorTheme skin : list) {
            // Keeps type 2 only; among those, a mode 2 skin also needs its image's download state
            // to equal 3.
            if (skin.getType() == 2 && (skin.getMode() != 2 || DownloadManager.getState(skin.getImageName()) == 3)) {
                skins.add(skin);
            }
        }
        notifyDataSetChanged();
    }

    public PictureColorTheme getSelectedSkin() {
        return selectedSkin;
    }

    public void setSelectedSkin(PictureColorTheme skin) {
        selectedSkin = skin;
        notifyDataSetChanged();
    }

    private void apply(PictureColorTheme skin) {
        // Works on a copy so the accent and init do not touch the listed skin.
        PictureColorTheme copy = skin.copy(false);
        ((SkinStore) ThemeManager.getInstance().getSkinStore()).applyAccentColor(copy);
        setSelectedSkin(copy);
        // init runs off the main thread; only a true result reaches setCurrentTheme, which is
        // posted back to the UI thread.
        ThreadExecutors.getExecutor().execute(() -> {
            if (copy.init(activity)) {
                activity.runOnUiThread(() -> ThemeManager.getInstance().setCurrentTheme(copy));
            }
        });
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    @Override
    public SkinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkinHolder(activity.getLayoutInflater().inflate(R.layout.themes_item_skin, parent, false));
    }

    @Override
    public void onBindViewHolder(SkinHolder holder, int position) {
        PictureColorTheme skin = skins.get(position);
        skin.loadInto(holder.image, 0);
        // The check is gone on every cell but the one matching the selection.
        ViewUtil.setGone(holder.check, !MusicUtils.isSame(skin, selectedSkin));
    }

    class SkinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final ImageView check;

        SkinHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.skin_image);
            check = itemView.findViewById(R.id.skin_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            PictureColorTheme skin = skins.get(getAdapterPosition());
            // A tap on the selected skin does nothing, so it is not loaded again.
            if (!MusicUtils.isSame(skin, selectedSkin)) {
                apply(skin);
            }
        }
    }
}
