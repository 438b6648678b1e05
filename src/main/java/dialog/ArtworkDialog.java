/*
 * Lets the user reset the artwork of a single track or of a music set, copy it from the track's
 * album, or pick a new image, then writes the choice to the database and tells the player. Reset
 * and album-artwork clicks apply a path at once (null for reset). Net and gallery clicks store the
 * request in PrefUtil and launch another activity. Those results come back through the static
 * handleActivityResult, which chains gallery, then cropper, then applyArtwork. The dialog is
 * dismissed before those activities return, so the stored request is the only link between the
 * click and the result.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import base.BaseDialog;

import artwork.ArtworkSaveTask;
import executor.ThreadExecutors;
import skin.SkinConfig;
import artwork.AlbumArtUtils;
import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;
import util.ColorStateUtil;
import util.DebugConfig;
import util.DrawableUtil;
import util.FolderUtils;
import util.PrefUtil;
import util.ScreenUtil;
import util.ViewUtil;

import java.io.File;
import java.util.ArrayList;

public class ArtworkDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Key shared by the fragment arguments and PrefUtil, so the request saved before launching a
     * picker is read back under the same name in handleActivityResult.
     */
    private static final String KEY_ARTWORK_REQUEST = "KEY_ARTWORK_REQUEST";
    private static final String LOAD_ALBUM_ARTWORK = "LOAD_ALBUM_ARTWORK";
    /**
     * Read from the arguments in createContentView; every click handler and loadData depend on it,
     * so it must be set before any of them run.
     */
    private ArtworkRequest request;
    /**
     * Artwork path of the track's album; it stays null until onDataLoaded, and the album-artwork
     * option only gets a click listener when it is non-null.
     */
    private String albumArtworkPath;
    private ImageView applyAllCheckbox;
    private View albumArtworkView;

    /**
     * Picks how to apply a new artwork path (null resets it). Requests that canApplyDirectly
     * rejects go to an ArtworkSaveTask run by the player. The rest update the database and files
     * directly, moved to BackgroundExecutor when called on the main thread.
     */
    private static void applyArtwork(ArtworkRequest request, String value) {
        if (request == null)
            return;
        if (!request.canApplyDirectly(value)) {
            MusicPlayer.getInstance().executeTask(new ArtworkSaveTask(request, value));
            return;
        }
        if (ThreadExecutors.isMainThread()) {
            BackgroundExecutor.execute(() -> applyArtworkAsync(request, value));
        } else {
            updateArtworkData(request, value);
        }
    }

    /**
     * Sends the picked gallery image into the cropper with request code 11, forcing a 1:1 crop
     * capped at screen width on each side, e.g. a 1080-pixel-wide screen yields at most 1080×1080.
     * The bitmap limit is the screen height, and the output goes to a new file from AlbumArtUtils
     * whose path comes back in the result.
     */
    private static void startCrop(Activity activity, Intent data) {
        int size = ScreenUtil.getScreenWidth(activity);
        ImageCropper.CropOptions options = new ImageCropper.CropOptions();
        options.setMaxBitmapSize(ScreenUtil.getScreenHeight(activity));
        Uri source = data.getData();
        Uri destination = Uri.fromFile(AlbumArtUtils.createArtworkFile(false));
        ImageCropper.of(source, destination).withAspectRatio(1.0F, 1.0F).withMaxResultSize(size, size).withOptions(options)
                .start(activity, 11);
    }

    private static void applyArtworkAsync(ArtworkRequest request, String uri) {
        updateArtworkData(request, uri);
    }

    /**
     * Stores the new path for a track or set and notifies the player. The old path is read before
     * the database update, because reading it afterwards would return the new one. The old file is
     * deleted only after the update, and only once isArtworkInUse reports that nothing still
     * refers to it.
     */
    private static void updateArtworkData(ArtworkRequest request, String uri) {
        String oldUri;
        if (DebugConfig.DEBUG)
            Log.e("DialogManageArtwork", "updateAlbumData :" + uri);
        oldUri = request.getArtworkPath();
        if (request.isMusic()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicDatabase.getInstance().updateMusicArtwork(music, uri);
            MusicPlayer.getInstance().onMusicArtworkChanged(music.getId(), uri);
        } else if (request.isMusicSet()) {
            MusicSetArtworkRequest musicSetRequest = (MusicSetArtworkRequest) request;
            MusicSet musicSet = musicSetRequest.getMusicSet();
            // With apply-all set, every track of the set is reloaded and passed to the player with
            // the new path; otherwise only a general artwork change is signalled.
            MusicDatabase.getInstance().updateSetArtwork(musicSet, uri, musicSetRequest.isApplyAll());
            if (musicSetRequest.isApplyAll()) {
                ArrayList<Music> musicList = MusicDatabase.getInstance().getMusicList(musicSet);
                MusicPlayer.getInstance().onMusicListArtworkChanged(musicList, uri);
            } else {
                MusicPlayer.getInstance().onArtworkChanged();
            }
        }
        // Nothing is deleted when the request had no previous path.
        if (oldUri != null && !MusicDatabase.getInstance().isArtworkInUse(oldUri))
            FolderUtils.delete(new File(oldUri));
    }

    /**
     * The request travels as a Parcelable fragment argument; createContentView reads it back under
     * the same key.
     */
    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARTWORK_REQUEST, request);
        dialog.setArguments(bundle);
        return dialog;
    }

    // 10: image picked from the gallery, 11: cropped image, 12: image fetched from the net
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A non-OK result or missing data ends the flow silently. Code 10 only starts the cropper
        // on the UI thread and returns. Codes 11 and 12 yield a file path or an image URL that is
        // applied to the saved request. Unknown codes are ignored, so this can be called for any
        // activity result.
        String uri;
        if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK || data == null)
                return;
            activity.runOnUiThread(() -> startCrop(activity, data));
            return;
        }
        if (requestCode == 11) {
            Uri resultUri;
            // The assignment inside the condition only runs once the earlier checks pass, so
            // getOutput never receives null data.
            if (resultCode != Activity.RESULT_OK || data == null || (resultUri = ImageCropper.getOutput(data)) == null)
                return;
            uri = resultUri.getPath();
        } else if (requestCode == 12) {
            if (resultCode != Activity.RESULT_OK || data == null)
                return;
            if ((uri = data.getStringExtra("imageUrl")) == null)
                return;
        } else
            return;
        // applyArtwork returns quietly if no request was saved under the key.
        applyArtwork((ArtworkRequest) PrefUtil.get(KEY_ARTWORK_REQUEST, true), uri);
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        // Tint for the apply-all checkbox: one selected state uses the secondary color at alpha
        // 128 of 255, about half transparent, the other the full color. Returning true skips the
        // base skinning for this view.
        if ("dialogSelectBox".equals(tag)) {
            int color;
            color = ColorUtils.setAlphaComponent(config.getSecondaryColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorStateUtil.createSelectedStateList(color, config.getSecondaryColor()));
            return true;
        } else if ("dialogTitle".equals(tag)) {
            // Only a clickable title gets a press selector; this branch still falls through to the
            // base skinning.
            if (view.isClickable()) {
                Drawable drawable = DrawableUtil.createSelector(0, config.getBorderColor());
                ViewUtil.setBackground(view, drawable);
            }
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    protected Object loadData(Object tag) {
        // Reached through startLoad only for track requests, so the cast holds; it looks up the
        // artwork of the set with id -5 named after the track's album.
        if (LOAD_ALBUM_ARTWORK.equals(tag)) {
            String album = ((MusicArtworkRequest) this.request).getMusic().getAlbum();
            return MusicDatabase.getInstance().getSetArtwork(-5, album);
        }
        return super.loadData(tag);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        super.onDataLoaded(tag, data);
        // A null path leaves the album-artwork option without a click listener, so it cannot be
        // chosen.
        if (LOAD_ALBUM_ARTWORK.equals(tag)) {
            this.albumArtworkPath = (String) data;
            if (this.albumArtworkPath != null) {
                this.albumArtworkView.setVisibility(View.VISIBLE);
                this.albumArtworkView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The apply-all row toggles its checkbox and keeps the dialog open; only set requests
        // carry the flag.
        if (v.getId() == R.id.album_apply_all) {
            boolean selected = !this.applyAllCheckbox.isSelected();
            this.applyAllCheckbox.setSelected(selected);
            if (this.request.isMusicSet()) {
                ((MusicSetArtworkRequest) this.request).setApplyAll(selected);
            }
            return;
        }
        // Every other button closes the dialog before acting.
        this.dismiss();
        if (v.getId() == R.id.album_from_reset) {
            applyArtwork(this.request, null);
        } else if (v.getId() == R.id.album_from_album_artwork) {
            applyArtwork(this.request, this.albumArtworkPath);
        } else {
            // Saved before leaving because the result arrives in the static handleActivityResult,
            // which has no reference to this instance.
            PrefUtil.put(KEY_ARTWORK_REQUEST, this.request);
            if (v.getId() == R.id.album_from_net) {
                ActivityAlbumGetter.start(this.activity, this.request.getSearchKey(), 12);
            } else if (v.getId() == R.id.album_from_gallery) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                this.activity.startActivityForResult(intent, 10);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        View applyAllView;
        MusicSetArtworkRequest musicSetArtworkRequest;
        TextView textView;
        int typeId;
        int resId;
        if (getArguments() != null) {
            this.request = getArguments().getParcelable(KEY_ARTWORK_REQUEST);
        }
        view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        this.albumArtworkView = view.findViewById(R.id.album_from_album_artwork);
        this.applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
        // Only a track request starts the album-artwork lookup; a request that is neither a track
        // nor a set returns the view with just the basic buttons.
        if (this.request.isMusic()) {
            startLoad(LOAD_ALBUM_ARTWORK);
        } else if (!this.request.isMusicSet()) {
            return view;
        } else {
            musicSetArtworkRequest = (MusicSetArtworkRequest) this.request;
            if (musicSetArtworkRequest.supportsApplyAll()) {
                applyAllView = view.findViewById(R.id.album_apply_all);
                applyAllView.setVisibility(View.VISIBLE);
                applyAllView.setOnClickListener(this);
                textView = view.findViewById(R.id.album_apply_all_type);
                typeId = musicSetArtworkRequest.getMusicSet().getId();
                // The set id picks the label, e.g. -5 selects the album wording; any other id
                // returns early with the layout's default label text.
                if (typeId == -5) {
                    resId = R.string.album_apply_all_album;
                } else if (typeId == -4) {
                    resId = R.string.album_apply_all_artist;
                } else if (typeId == -8) {
                    resId = R.string.album_apply_all_genre;
                } else {
                    return view;
                }
                textView.setText(resId);
            }
        }
        return view;
    }
}
