/*
 * Builds the settings list in code, in display order, from one row layout used three ways: plain
 * rows, rows with a value line, and switch rows. Plain and value rows share onClick, which opens a
 * dialog or another screen by the row's id. Switch rows save their key at once, and
 * onSwitchChanged passes the new value to the player, ShakeManager or an event. updateValues reads
 * AppSettings and the managers into the value lines; it runs after building, when gapless changes,
 * and whenever a fragment of this screen's manager is destroyed, which is when a dialog shown here
 * closes.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.MainTabHelper;
import audio.mp3player.music.player.R;
import backup.BackupManager;
import com.prisario.music.activity.base.BaseActivity;
import data.BackgroundExecutor;
import data.PlaylistLimitManager;
import dialog.PlaylistLimitDialog;
import dialog.RecoveryListDialog;
import dialog.ReplayGainPreampDialog;
import dialog.ShakeLevelDialog;
import dialog.TabManagerDialog;
import dialog.VolumeFadeDialog;
import event.FolderVisibilityEvent;
import event.SwipeEnabledEvent;
import helper.AppSettings;
import helper.DialogUtil;
import helper.ToolbarUtil;
import player.MusicPlayer;
import player.ShakeManager;
import skin.SkinConfig;
import util.ToastUtils;
import utils.StatusBarUtil;

/**
 * The settings screen: one row per settings dialog with the value the dialog stored under its
 * title, the switches other screens read (each saved under its AppSettings key at once), and the
 * playlist backup and restore. The values are read again whenever a dialog shown here closes.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** The bar max of dialog_shake_level: levels 1 to 10. */
    private static final int SHAKE_LEVEL_MAX = 9;

    /**
     * Container the rows are appended to, in call order.
     */
    private LinearLayout list;
    private TextView tabsValue;
    private TextView limitValue;
    private TextView fadeValue;
    private TextView replayGainValue;
    private TextView shakeValue;
    /**
     * Kept so updateValues can set it back to the stored value.
     */
    private SwitchCompat gaplessSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        list = rootView.findViewById(R.id.settings_list);
        tabsValue = addValueRow(R.id.settings_tabs, R.string.settings_tabs);
        limitValue = addValueRow(R.id.settings_playlist_limit, R.string.settings_playlist_limit);
        fadeValue = addValueRow(R.id.settings_fade, R.string.settings_fade);
        // Defaults passed here must match those read in updateValues and onSwitchChanged, or the
        // switch and the value lines disagree before the key is first saved.
        gaplessSwitch = addSwitch(R.string.settings_gapless, "gapless_playback", true);
        replayGainValue = addValueRow(R.id.settings_replay_gain, R.string.settings_replay_gain);
        addSwitch(R.string.settings_shake, "shake_change_song", false);
        shakeValue = addValueRow(R.id.settings_shake_level, R.string.settings_shake_level);
        addRow(R.id.settings_visual_effects, R.string.settings_visual_effects);
        addRow(R.id.settings_simultaneous, R.string.settings_simultaneous);
        addSwitch(R.string.settings_show_forward_backward, "show_forward_backward", false);
        addSwitch(R.string.settings_swipe, "swipe_change_songs", true);
        addSwitch(R.string.settings_click_play_single, "click_play_single", false);
        addSwitch(R.string.settings_click_open_player, "click_open_player", false);
        addSwitch(R.string.settings_show_directory, "show_directory", true);
        addSwitch(R.string.settings_show_hidden_folders, "show_hidden_folders", true);
        addSwitch(R.string.settings_resume_play_dialog, "resume_play_dialog", true);
        addRow(R.id.settings_backup, R.string.settings_backup);
        addRow(R.id.settings_restore, R.string.settings_restore);
        // false limits the callback to this manager's own fragments, the dialogs opened by show;
        // nested fragments being torn down do not trigger it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                updateValues();
            }
        }, false);
        updateValues();
    }

    /** Adds a row that calls onClick. */
    private View addRow(int id, int titleRes) {
        View row = getLayoutInflater().inflate(R.layout.settings_item, list, false);
        // The id set here is what onClick switches on.
        row.setId(id);
        row.setOnClickListener(this);
        ((TextView) row.findViewById(R.id.settings_item_title)).setText(titleRes);
        list.addView(row);
        return row;
    }

    /** Adds a row that calls onClick and shows a value under its title; returns the value text. */
    private TextView addValueRow(int id, int titleRes) {
        // Plain rows leave the value line as inflated; value rows make it visible.
        TextView value = addRow(id, titleRes).findViewById(R.id.settings_item_value);
        value.setVisibility(View.VISIBLE);
        return value;
    }

    private SwitchCompat addSwitch(int titleRes, String key, boolean defaultValue) {
        View row = getLayoutInflater().inflate(R.layout.settings_item, list, false);
        ((TextView) row.findViewById(R.id.settings_item_title)).setText(titleRes);
        SwitchCompat box = row.findViewById(R.id.settings_item_switch);
        box.setVisibility(View.VISIBLE);
        box.setChecked(AppSettings.getInstance().getBoolean(key, defaultValue));
        // A click anywhere on the row flips the switch and saves the new state.
        row.setOnClickListener(v -> {
            box.toggle();
            onSwitchChanged(key, box.isChecked());
        });
        list.addView(row);
        return box;
    }

    private void onSwitchChanged(String key, boolean checked) {
        AppSettings settings = AppSettings.getInstance();
        settings.putBoolean(key, checked);
        if ("gapless_playback".equals(key)) {
            // Gapless forces a fade of 0; turning it off restores the stored fade_duration, 3000
            // ms by default. The fade row is refreshed because it shows 0 while gapless.
            MusicPlayer.getInstance().setFadeDuration(checked ? 0 : settings.getInt("fade_duration", 3000));
            updateValues();
        } else if ("shake_change_song".equals(key)) {
            ShakeManager.getInstance().setEnabled(checked);
        } else if ("swipe_change_songs".equals(key)) {
            postEvent(new SwipeEnabledEvent(checked));
        } else if ("show_directory".equals(key) || "show_hidden_folders".equals(key)) {
            // Both folder switches post the same event, carrying the show_hidden_folders value.
            postEvent(new FolderVisibilityEvent(settings.getBoolean("show_hidden_folders", true)));
        }
    }

    private void updateValues() {
        AppSettings settings = AppSettings.getInstance();
        tabsValue.setText(TextUtils.join(", ", MainTabHelper.getEnabledTabNames(this, MainTabHelper.loadTabList())));
        limitValue.setText(getString(R.string.settings_limit_value, PlaylistLimitManager.getLimit()));
        boolean gapless = settings.getBoolean("gapless_playback", true);
        gaplessSwitch.setChecked(gapless);
        // Whole seconds by integer division: 3000 shows 3 and 2500 shows 2; while gapless it shows
        // 0 whatever is stored.
        fadeValue.setText((gapless ? 0 : settings.getInt("fade_duration", 3000) / 1000) + " " + getString(R.string.seconds));
        replayGainValue.setText(getString(R.string.settings_replay_gain_value,
                formatGain(settings.getFloat("preamp_with_tag", 0)), formatGain(settings.getFloat("preamp_without_tag", 0))));
        // Maps the stored level to 1 to 10: a level of 0.5 gives round(4.5) = 5, plus 1, so 6; 0
        // shows 1 and 1 shows 10.
        shakeValue.setText(String.valueOf(Math.round(settings.getShakeLevel() * SHAKE_LEVEL_MAX) + 1));
    }

    /** As ReplayGainPreampDialog labels it: one decimal, "+" above 0, e.g. "-2.5dB". */
    private static String formatGain(float gain) {
        // Rounds to tenths: -2.46 gives round(-24.6) = -25, then -2.5; 0 shows 0.0dB with no sign.
        float num = Math.round(gain * 10) / 10f;
        return (num > 0 ? "+" : "") + num + "dB";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_tabs) {
            show(TabManagerDialog.newInstance());
        } else if (id == R.id.settings_playlist_limit) {
            show(PlaylistLimitDialog.newInstance());
        } else if (id == R.id.settings_fade) {
            show(VolumeFadeDialog.newInstance());
        } else if (id == R.id.settings_replay_gain) {
            show(ReplayGainPreampDialog.newInstance());
        } else if (id == R.id.settings_shake_level) {
            show(ShakeLevelDialog.newInstance());
        } else if (id == R.id.settings_visual_effects) {
            JYEffectActivity.start(this);
        } else if (id == R.id.settings_simultaneous) {
            DialogUtil.showPromptIfNeeded(this, true);
        } else if (id == R.id.settings_backup) {
            // The backup runs off the main thread; the toast reports whether BackupManager.backup
            // returned true.
            BackgroundExecutor.execute(() -> {
                boolean saved = BackupManager.backup();
                runOnUiThread(() -> ToastUtils.show(this, saved ? R.string.settings_backup_done : R.string.settings_backup_failed));
            });
        } else if (id == R.id.settings_restore) {
            show(RecoveryListDialog.newInstance());
        }
    }

    private void show(DialogFragment dialog) {
        // Shown through this activity's manager, so its closing reaches the lifecycle callback set
        // up in initView.
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        // Only the toolbar tagged settingsToolbar is styled here; other tags go to the skin
        // engine.
        if ("settingsToolbar".equals(tag)) {
            ToolbarUtil.applyMenuStyle((Toolbar) view);
            return true;
        }
        return false;
    }
}
