/*
 * Shows the lyric settings dialog for text size, colour, desktop lyrics, auto-scroll, timing
 * offset and feedback. Each change is written to AppSettings and then broadcast as a LyricStyle
 * event through MusicPlayer, so lyric views can restyle themselves. The dialog is shown under the
 * tag "DialogLyricSetting", which lets updateFromStatus find a visible instance and switch its
 * layout between timed and plain-text lyrics. It registers with DeskLyricManager when its view is
 * built and unregisters in onDestroy, and it keeps the desktop toggle in step through
 * onDeskLyricChanged.
 */
package dialog;

import base.BaseDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import desklyric.DeskLyricManager;
import helper.AppSettings;
import lyric.Lyric;
import permission.FloatWindowPermission;
import permission.PermissionCallback;
import player.MusicPlayer;
import util.ColorStateUtil;
import util.DrawableUtil;
import util.ToastUtils;
import util.ViewUtil;
import event.LyricStyle;
import skin.SkinColors;
import skin.SkinConfig;

public class LyricSettingDialog extends BaseDialog
        implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener,
        android.view.View.OnClickListener, DeskLyricManager.StateListener {

    /**
     * The view fields are null until createContentView runs, which is why the update helpers check
     * them first.
     */
    private View contentView;
    private View deskSelectView;
    private TextView adjustText;

    public static void show(BaseActivity activity, boolean timestampError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timestampError);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    /**
     * timestampError is true only for a non-null lyric of TYPE_TEXT. The flag is returned even
     * when no dialog is showing, so callers can use it either way.
     */
    public static boolean updateFromStatus(BaseActivity activity, Lyric lyric) {
        boolean timestampError = (lyric != null && lyric.getType() == Lyric.TYPE_TEXT);
        LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.updateViewVisibility(timestampError);
        }
        return timestampError;
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(config.getSeekColor(), config.getSecondaryColor(), 8));
            seekBar.setThumbColor(config.getSecondaryColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            ImageView imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView,
                    ColorStateUtil.createCheckStateList(SkinColors.getNormalColor(config.getTextColor()),
                            config.getSecondaryColor(), SkinColors.getDisabledColor(config.getTextColor())));
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        updateFromTouch(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        updateFromTouch(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The offset label follows the current track, so switching tracks refreshes it.
        updateTimestampText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        if (fromUser) {
            // The bar runs from 0 to 8, so sizes range from 14 to 22. Progress 3, for example,
            // gives size 17.
            int newSize = progress + 14;
            // Only user drags are acted on, and only when the size really changes. This avoids
            // writing settings and posting events for the progress that createContentView sets.
            if (newSize != AppSettings.getInstance().getLyricTextSize()) {
                AppSettings.getInstance().setLyricTextSize(newSize);
                // Only the first flag of the event is set here, while colour changes set the
                // second flag and auto-scroll changes set the third.
                MusicPlayer.getInstance().postEvent(new LyricStyle(true, false, false));
            }
        }
    }

    @Override
    public void onColorChanged(int newColor) {
        AppSettings.getInstance().setLyricColor(newColor);
        MusicPlayer.getInstance().postEvent(new LyricStyle(false, true, false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_desk_select) {
            DeskLyricManager manager;
            boolean enable;
            // A selected toggle means desktop lyrics are on, so tapping it turns them off, and no
            // permission is needed for that.
            if (v.isSelected()) {
                manager = DeskLyricManager.getInstance();
                enable = false;
            } else if (!FloatWindowPermission.hasPermission(getContext())) {
                // Without float-window permission, the request goes out with code 15 and the click
                // ends there. onResume checks the same code and enables desktop lyrics if
                // permission was granted.
                FloatWindowPermission.requestPermission(activity, activity.getString(R.string.float_window_permission_tip),
                        15);
                return;
            } else {
                manager = DeskLyricManager.getInstance();
                enable = true;
            }
            // The toggle is not flipped here. Its selected state is updated when DeskLyricManager
            // reports the change through onDeskLyricChanged.
            manager.setDeskLyricEnabled(enable);
        } else {
            BaseDialogFragment fragment;
            if (v.getId() == R.id.lyric_adjust_settings) {
                // This dialog is dismissed before the next one opens. The next dialog is shown on
                // the host fragment manager, not this dialog's own.
                dismiss();
                fragment = LyricAdjustDialog.newInstance();
            } else if (v.getId() == R.id.lyric_feedback) {
                dismiss();
                fragment = LyricFeedbackDialog.newInstance();
            } else {
                return;
            }
            fragment.show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        // This balances the addListener call in createContentView, so the manager keeps no
        // reference to a destroyed dialog.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume to catch the user returning from the float-window permission
        // screen, using request code 15 from onClick.
        FloatWindowPermission.checkPermissionResult(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean succeed) {
                if (succeed) {
                    DeskLyricManager.getInstance().setDeskLyricEnabled(true);
                }
            }
        });
    }

    @Override
    public void onDeskLyricChanged(boolean open) {
        // The callback can arrive before the view exists, so a null check guards it.
        if (deskSelectView != null) {
            ViewUtil.setSelected(deskSelectView, open);
        }
    }

    @Override
    public void onStateChanged(boolean opened) {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar sizeSeekBar = contentView.findViewById(R.id.lyric_seek_bar);
        int fontSize = AppSettings.getInstance().getLyricTextSize();
        sizeSeekBar.setMax(8);
        // Progress is the stored size minus the 14 offset that onProgressChanged adds back.
        sizeSeekBar.setProgress(fontSize - 14);
        // The listener is attached after setProgress, and onProgressChanged also ignores changes
        // not made by the user.
        sizeSeekBar.setOnSeekBarChangeListener(this);

        ColorSelectView colorSelectView = contentView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(AppSettings.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);

        deskSelectView = contentView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox scrollSelectBox = contentView.findViewById(R.id.lyric_auto_scroll_select);
        scrollSelectBox.setSelected(AppSettings.getInstance().getBoolean("lyric_auto_scroll", false));
        scrollSelectBox.setOnSelectChangedListener((box, fromUser, selected) -> onAutoScrollChanged(box, fromUser, selected));

        adjustText = contentView.findViewById(R.id.lyric_adjust_text);
        contentView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_feedback).setOnClickListener(this);

        // The desktop toggle starts from the stored setting. Later changes come through the
        // DeskLyricManager listener, which is added last.
        ViewUtil.setSelected(deskSelectView, AppSettings.getInstance().isDeskLyricEnabled());
        updateViewVisibility(getArguments().getBoolean("TimestampError"));
        // This call only fills in the offset label for the track that is playing now.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        DeskLyricManager.getInstance().addListener(this);
        return contentView;
    }

    private void onAutoScrollChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        // A toast confirms the new state before it is saved and broadcast.
        ToastUtils.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
        AppSettings.getInstance().putBoolean("lyric_auto_scroll", selected);
        MusicPlayer.getInstance().postEvent(new LyricStyle(false, false, true));
    }

    private void updateViewVisibility(boolean timestampError) {
        if (contentView != null) {
            // Plain-text lyrics show the auto-scroll row and hide the colour and offset controls.
            // Timed lyrics show the colour and offset controls and hide auto-scroll.
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_auto_scroll_layout), !timestampError);
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_color_select), timestampError);
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_color), timestampError);
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_adjust_settings), timestampError);
        }
    }

    private void updateTimestampText(int offsetMs) {
        if (adjustText != null) {
            if (offsetMs == 0) {
                adjustText.setText(R.string.lrc_time_normal);
            } else {
                // Negative values already carry a minus sign, so only positive ones get "+". For
                // example, 1500 ms shows as "+1.5s" and -500 ms as "-0.5s".
                String sign = offsetMs < 0 ? "" : "+";
                adjustText.setText(sign + offsetMs / 1000f + "s");
            }
        }
    }
}
