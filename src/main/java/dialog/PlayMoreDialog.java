/*
 * Builds the "more" sheet for a track: a header with artwork, title, artist and a share button, a
 * list of actions, and a volume row at the bottom. The base class calls addTitleContent and
 * addBottomContent. addBottomContent wires the seek bar, syncs it once from VolumeManager and
 * registers this dialog as a listener, which onDestroyView removes. User drags reach VolumeManager
 * through onProgressChanged. Outside changes come back through onVolumeChanged, which moves the
 * bar without sending them out again. Menu taps dismiss the sheet first, then act or open another
 * dialog.
 */
package dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import audio.mp3player.music.player.R;

import base.BaseMenuDialog.MenuItem2;
import base.BaseMenuDialog2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.SeekBar;

import data.BackgroundExecutor;
import data.MusicDatabase;

import helper.ShareUtils;

import artwork.ArtworkLoader;

import java.util.ArrayList;
import java.util.List;

import task.MusicDeleteTask;

import player.MusicPlayer;
import player.VolumeManager;

import skin.SkinConfig;
import skin.ThemeManager;

import util.DrawableUtil;
import util.ToastUtils;

public class PlayMoreDialog extends BaseMenuDialog2 implements SeekBar.OnSeekBarChangeListener, VolumeManager.VolumeListener {

    /**
     * Set only in restoreArguments; every action and the header read it.
     */
    private Music music;
    private TextView volumeText;
    private ImageView volumeIcon;
    private SeekBar volumeSeek;

    public static PlayMoreDialog newInstance(Music music) {
        PlayMoreDialog dialog = new PlayMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismissAllowingStateLoss();
        BaseDialogFragment fragment;
        FragmentManager manager;
        // Cases that open a dialog share the show call after the switch; every other case returns.
        switch (menuItem.getTitleId()) {
            case R.string.delete:
                fragment = BaseDialog.newInstanceWithData(1, new MusicDeleteTask().setMusic(music));
                manager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_manage_artwork:
                fragment = ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music));
                manager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_more_view_album:
                // Look the set up in the background, then open it on the UI thread.
                BackgroundExecutor.execute(() -> {
                    MusicSet musicSet = MusicDatabase.getInstance().getMusicSet(-5, music.getAlbum());
                    activity.runOnUiThread(
                            () -> ActivityAlbumMusic.start(activity, musicSet, true, false));
                });
                return;
            case R.string.dlg_more_view_artist:
                // Same background lookup and UI-thread launch as the album entry, keyed by the
                // artist instead.
                BackgroundExecutor.execute(() -> {
                    MusicSet musicSet = MusicDatabase.getInstance().getMusicSet(-4, music.getArtist());
                    activity.runOnUiThread(
                            () -> ActivityAlbumMusic.start(activity, musicSet, true, false));
                });
                return;
            case R.string.dlg_ringtone:
                fragment = BaseDialog.newInstanceWithData(6, new MusicDeleteTask().setMusic(music));
                // Shown through the host fragment manager, not the activity's as with delete and
                // artwork.
                manager = getHostFragmentManager();
                break;
            case R.string.dlg_share_music:
                ShareUtils.shareMusic(activity, music);
                return;
            case R.string.hide_music:
                // The database update and the queue removal run on the background executor; the
                // toast is posted back to the main thread, the only one that can show it.
                BackgroundExecutor.execute(() -> hideMusic());
                return;
            default:
                return;
        }
        fragment.show(manager, null);
    }

    @Override
    public void restoreArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the sheet from being dragged while the thumb is held, so moving the thumb cannot
        // also drag the sheet; onStopTrackingTouch allows dragging again.
        setSheetDraggable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setSheetDraggable(true);
    }

    private void toggleMute(View view) {
        // A selected icon means sound is on. Flipping it and passing the negation mutes when it
        // becomes unselected and unmutes when it becomes selected. updateVolumeText keeps the same
        // meaning by selecting it whenever the percentage is above zero.
        volumeIcon.setSelected(!volumeIcon.isSelected());
        VolumeManager.getInstance().setMute(!volumeIcon.isSelected());
    }

    private void shareMusic(View view) {
        ShareUtils.shareMusic(activity, music);
    }

    private void hideMusic() {
        // The hidden flag is stored before the track leaves the queue.
        MusicDatabase.getInstance().updateHidden(music, true);
        MusicPlayer.getInstance().removeMusic(music);
        activity.runOnUiThread(() -> ToastUtils.show(activity, R.string.succeed));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded. setProgress calls from onVolumeChanged arrive with
        // fromUser false, so they do not loop back into VolumeManager. With max 1000, progress 425
        // gives 0.425, which is shown as 42% and passed on as the volume.
        float value = (float) progress / seekBar.getMax();
        if (fromUser) {
            updateVolumeText(value);
            VolumeManager.getInstance().setVolume(value);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateVolumeText(float value) {
        // Truncates, so 0.999 shows 99%, and any value below 0.01 shows 0% and leaves the icon
        // unselected.
        int percent = (int) (value * 100);
        volumeText.setText(percent + "%");
        volumeIcon.setSelected(percent > 0);
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the bar, outside volume events are ignored so the thumb is not
        // pulled away from the finger.
        if (volumeSeek.isPressed()) return;
        float volume = VolumeManager.getInstance().getVolume();
        updateVolumeText(volume);
        // Inverse of onProgressChanged: a volume of 0.6 with max 1000 sets progress 600.
        volumeSeek.setProgress((int) (volume * volumeSeek.getMax()));
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in addBottomContent so VolumeManager stops calling into views
        // that are gone.
        VolumeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void onSetupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean isLandscape, boolean isDayNightHalf) {
        // When the flag is false the sheet opens fully expanded. An unbounded peek height together
        // with skipCollapsed means it never rests collapsed and is hidden straight from expanded.
        // Otherwise the base settings stand.
        if (!isDayNightHalf) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected List<MenuItem2> buildMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuBuilder.create(R.string.dlg_more_view_album, R.drawable.vector_menu_item_album));
        list.add(MenuBuilder.create(R.string.dlg_more_view_artist, R.drawable.vector_menu_item_artist));
        list.add(MenuBuilder.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        list.add(MenuBuilder.createWithState(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone, true));
        list.add(MenuBuilder.create(R.string.hide_music, R.drawable.vector_menu_item_hide));
        list.add(MenuBuilder.create(R.string.delete, R.drawable.vector_menu_item_delete));
        return list;
    }

    @Override
    protected void addBottomContent(LayoutInflater inflater, LinearLayout container) {
        super.addBottomContent(inflater, container);
        View bottomLayout = inflater.inflate(R.layout.dialog_play_more_bottom_layout, container, true);
        View divider = bottomLayout.findViewById(R.id.divider);
        volumeIcon = bottomLayout.findViewById(R.id.volume_icon);
        volumeText = bottomLayout.findViewById(R.id.volume);
        volumeSeek = bottomLayout.findViewById(R.id.seekbar_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        // A max of 1000 gives volume steps of 0.001; both conversions read getMax, so they follow
        // any change here.
        volumeSeek.setMax(1000);
        volumeIcon.setOnClickListener(v -> toggleMute(v));

        SkinConfig themeConfig = ThemeManager.getInstance().getCurrentTheme();
        divider.setBackgroundColor(themeConfig.getBorderColor());
        volumeIcon.setColorFilter(themeConfig.getTextColor());
        volumeText.setTextColor(themeConfig.getTextColor());
        volumeSeek.setThumbColor(themeConfig.getSecondaryColor());
        volumeSeek.setProgressDrawable(DrawableUtil.createProgressDrawable(themeConfig.isLightTheme() ? 0x10000000 : 0x10ffffff, themeConfig.getSecondaryColor(), 4));

        // Syncs the bar and label with the current volume before listening, so the row is right
        // even if no change event ever arrives.
        onVolumeChanged();
        VolumeManager.getInstance().addListener(this);
    }

    @Override
    protected void addTitleContent(LayoutInflater inflater, LinearLayout container) {
        super.addTitleContent(inflater, container);
        inflater.inflate(R.layout.dialog_bottom_music_title, container, true);

        ImageView image = container.findViewById(R.id.bottom_image);
        TextView mainText = container.findViewById(R.id.bottom_main_text);
        TextView extraText = container.findViewById(R.id.bottom_extra_text);

        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        ImageView shareImage = container.findViewById(R.id.bottom_music_share);
        shareImage.setBackgroundResource(isLight ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        shareImage.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        shareImage.setOnClickListener(v -> shareMusic(v));

        // The placeholder icon follows the theme, like the share button background above.
        ArtworkLoader.loadMusicArtwork(image, music, isLight ? R.drawable.vector_icon_music_b : R.drawable.vector_icon_music);
        mainText.setText(music.getTitle());
        extraText.setText(music.getArtist());
    }

}
