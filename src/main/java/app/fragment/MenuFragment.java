/*
 * Drives the side menu. Each row's click either starts an activity or runs an action, and two rows
 * toggle persisted settings shown by select boxes. onViewCreated binds the views and registers
 * with UpdateManager, PlaybackManager and EventBus. It then seeds the sleep text, hidden-folder
 * row, library counts and equalizer tip by calling the same handlers that later events use.
 * Library counts are read on a background executor and posted back to the UI thread, both at
 * creation and on every refreshContent. onDestroyView undoes the EventBus and PlaybackManager
 * registrations, and onResume re-syncs the two boxes from stored values.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import helper.DialogUtil;
import helper.AppSettings;

import org.greenrobot.eventbus.Subscribe;

import data.BackgroundExecutor;
import data.MusicDatabase;

import player.ImageSaver;
import playback.PlaybackManager;

import util.DensityUtil;
import util.DrawableUtil;
import util.ShareUtil;
import utils.StatusBarUtil;
import util.ViewUtil;

import common.RateUtil;

import hotapp.HotAppManager;

import org.greenrobot.eventbus.EventBus;

import task.AppExitTask;

import preference.Preferences;

import equalizer.EqualizerManager;

import event.EffectGroupEvent;
import event.FolderVisibilityEvent;

import update.UpdateEvent;
import update.UpdateListener;
import update.UpdateManager;

import skin.SkinConfig;

import base.BaseFragment;

public class MenuFragment extends BaseFragment implements UpdateListener, View.OnClickListener, PlaybackManager.PlaybackListener {

    /**
     * The selected state of this box mirrors the "preference_use_english" value in preferences.
     */
    private SelectBox useEnglishBox;
    /**
     * The selected state of this box mirrors UpdateManager's hide-update flag.
     */
    private SelectBox hideUpdateBox;
    /**
     * Hidden at creation; only onUpdateStateChanged can show it again.
     */
    private SelectBox checkUpdateBox;
    private TextView equalizerTipsView;
    private TextView sleepTimeView;
    private TextView trackCountView;
    private TextView albumCountView;
    private TextView artistCountView;
    /**
     * Created in onViewCreated over the "music_preference" store. It is read in onResume and
     * written by the language toggle.
     */
    private Preferences preferences;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * Runs the three queries off the main thread and keeps only their sizes. Runs on every
     * refreshContent, not only at start.
     */
    private void loadLibraryCounts() {
        // ✅ Background thread me database read
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Total Tracks count
                List<?> tracks = MusicDatabase.getInstance().getMusicList(-1);
                int totalTracks = tracks.size();

                // Total Albums count
                List<?> albums = MusicDatabase.getInstance().getMusicSets(-5);
                int totalAlbums = albums.size();

                // Total Artists count
                List<?> artists = MusicDatabase.getInstance().getMusicSets(-4);
                int totalArtists = artists.size();

                // ✅ Main thread pe UI update karo
                if (!activity.isDestroyed()) {
                    // View writes must happen on the main thread, so the results are handed over
                    // with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trackCountView.setText(String.valueOf(totalTracks));
                            albumCountView.setText(String.valueOf(totalAlbums));
                            artistCountView.setText(String.valueOf(totalArtists));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Rows tagged itemLayoutColor get a rounded selector with the same faint color in both
        // states and an 8dp corner radius. Other tags go to the base class.
        if ("itemLayoutColor".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtil.createRoundRectSelector(0x0DFFFFFF, 0x0DFFFFFF, DensityUtil.dp2px(activity, 8.0F)));
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onEventReceived(Object data) {
        // Base handling runs first. A FolderVisibilityEvent with visible false hides the
        // hidden-folder row, and the rootView check skips this when the view hierarchy is absent.
        super.onEventReceived(data);
        if (data instanceof FolderVisibilityEvent) {
            if (rootView != null) {
                ViewUtil.setGone(rootView.findViewById(R.id.sliding_menu_hidden_folder), !((FolderVisibilityEvent) data).isVisible());
            }
        }
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater layoutInflater, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space2));
        // Every row below routes to onClick, which switches on the view id.
        contentView.findViewById(R.id.sliding_menu_setting).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_theme).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_scan).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_library).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_equalizer).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_widget).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_sleep).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_hidden_folder).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_driver_mode).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_use_english).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_hide_update).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_check_update).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_rate).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_share).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_hot_app).setOnClickListener(this);
        contentView.findViewById(R.id.sliding_menu_quit).setOnClickListener(this);

        equalizerTipsView = contentView.findViewById(R.id.sliding_menu_equalizer_tips);
        useEnglishBox = contentView.findViewById(R.id.checkbox_use_english);
        hideUpdateBox = contentView.findViewById(R.id.checkbox_hide_update);
        checkUpdateBox = contentView.findViewById(R.id.checkbox_check_update);
        // The boxes get the same listener as their rows, and onClick pairs each box id with its
        // row id so that either one toggles the same setting.
        useEnglishBox.setOnClickListener(this);
        hideUpdateBox.setOnClickListener(this);
        checkUpdateBox.setOnClickListener(this);

        preferences = new Preferences("music_preference");
        sleepTimeView = contentView.findViewById(R.id.sliding_menu_sleep_surplus_time);

        trackCountView = contentView.findViewById(R.id.sliding_track_count);
        albumCountView = contentView.findViewById(R.id.sliding_album_count);
        artistCountView = contentView.findViewById(R.id.sliding_artist_count);

        ViewUtil.setGone(checkUpdateBox, true);

        // UpdateManager receives the activity along with this listener, and it reports back
        // through onUpdateStateChanged.
        UpdateManager.getInstance().addListener(activity, this);

        // The listener is registered before the current sleep state is read. The text is filled
        // immediately and then kept current by updateSleepTimer callbacks.
        PlaybackManager.getInstance().addListener(this);
        updateSleepTimer(PlaybackManager.getInstance().getSleepState(), PlaybackManager.getInstance().getSleepRemainingTime());
        // Defaults to true when the setting is absent. It goes through onEventReceived, so the first
        // load and later events use the same path.
        boolean visible = AppSettings.getInstance().getBoolean("show_hidden_folders", true);
        onEventReceived(new FolderVisibilityEvent(visible));
        ((MainActivity) activity).setMenuBadgeVisible(false);

        // Must come after the three count views are bound above, since the posted Runnable writes
        // to them.
        loadLibraryCounts();
        // A synthetic group-changed event fills the equalizer tip through onEffectGroupChanged
        // before EventBus registration. equalizerTipsView must already be bound.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.FLAG_GROUP));
        // This pairs with the unregister in onDestroyView; onEffectGroupChanged is the @Subscribe
        // method that receives its events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // Every refresh re-runs the three count queries after the base refresh.
        loadLibraryCounts();
    }

    @Override
    public void updateSleepTimer(int sleepType, long remainingTime) {
        // 0 shows remainingTime formatted, 1 shows the end-mode label, and 2 clears and hides
        // the text. Any other value leaves the view as it was.
        switch (sleepType) {
            case PlaybackManager.SLEEP_COUNTING: {
                sleepTimeView.setVisibility(View.VISIBLE);
                sleepTimeView.setText(ImageSaver.formatTime(remainingTime));
                break;
            }
            case PlaybackManager.SLEEP_SONG_END: {
                sleepTimeView.setVisibility(View.VISIBLE);
                // A sleep end mode of 0 shows the stop label, and any other value shows the exit
                // label.
                sleepTimeView.setText(AppSettings.getInstance().getSleepEndMode() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                break;
            }
            case PlaybackManager.SLEEP_OFF: {
                sleepTimeView.setText("");
                sleepTimeView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onUpdateStateChanged(UpdateEvent event) {
        // hasNewVersion false hides the box, and true shows it.
        ViewUtil.setGone(checkUpdateBox, !event.hasNewVersion());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cases that open a plain activity only set cls, and the single start at the end launches
        // it. Cases that act directly leave cls null.
        Class<?> cls = null;
        switch (id) {
            case R.id.sliding_menu_library:
                // Switches MainActivity to page 0 when the host is a MainActivity; otherwise the
                // click does nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setCurrentPage(0);
                }
                break;
            case R.id.sliding_menu_equalizer:
                cls = ActivityEqualizer.class;
                break;
            case R.id.sliding_menu_share:
                ShareUtil.shareApp(activity);
                break;
            case R.id.sliding_menu_setting:
                cls = SettingActivity.class;
                break;
            case R.id.sliding_menu_theme:
                cls = ActivityTheme.class;
                break;
            case R.id.sliding_menu_driver_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.sliding_menu_sleep:
                cls = ActivitySleep.class;
                break;
            case R.id.sliding_menu_widget:
                cls = ActivityWidget.class;
                break;
            case R.id.sliding_menu_hidden_folder:
                // The activity start is handed over as a Runnable, so it happens only when
                // runWithPermission runs it.
                DialogUtil.runWithPermission(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            case R.id.sliding_menu_scan:
                cls = ScanMusicActivity.class;
                break;
            case R.id.sliding_menu_rate:
                DialogUtil.rateApp(activity.getApplicationContext());
                break;
            case R.id.sliding_menu_use_english:
            // Braces scope this case's selected variable so the hide-update case below can declare
            // its own. The new value is the opposite of the box's current state; it is saved, then
            // applied through RateUtil.applyLanguage.
            case R.id.checkbox_use_english: {
                final boolean selected = !useEnglishBox.isSelected();
                useEnglishBox.setSelected(selected);
                preferences.putBoolean("preference_use_english", selected);
                RateUtil.applyLanguage(activity);
                break;
            }
            case R.id.sliding_menu_check_update:
            case R.id.checkbox_check_update:
                // Both the row and its box start an update check.
                UpdateManager.getInstance().checkUpdate(activity);
                break;
            case R.id.sliding_menu_hot_app:
                HotAppManager.getInstance().showHotApps(getContext());
                break;
            case R.id.sliding_menu_hide_update:
            case R.id.checkbox_hide_update:
                // The new value is stored through UpdateManager.setHideUpdate, which onResume
                // reads back through isHideUpdate.
                final boolean selected = !hideUpdateBox.isSelected();
                hideUpdateBox.setSelected(selected);
                UpdateManager.getInstance().setHideUpdate(selected);
                break;
            case R.id.sliding_menu_quit:
                // AppExitTask runs only if the exit dialog invokes the Runnable.
                DialogUtil.showExitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppExitTask().exit();
                    }
                });
                break;
        }
        if (cls != null) {
            AndroidUtil.start(activity, cls);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus and PlaybackManager registrations made in onViewCreated, before the base
        // teardown.
        EventBus.getDefault().unregister(this);
        PlaybackManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Events that change neither the group nor the enable flag leave the tip alone. The tip
        // shows the current group name only when the equalizer is enabled and a group is selected;
        // with the equalizer disabled, for example, it becomes empty.
        if (event.isGroupChanged() || event.isEnableChanged()) {
            equalizerTipsView.setText(EqualizerManager.getInstance().isEnabled() && EqualizerManager.getInstance().hasSelectedGroup() ? EqualizerManager.getInstance().getCurrentGroup().getName() : "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads both settings so the boxes match stored values. The language box defaults to
        // false when nothing is stored.
        useEnglishBox.setSelected(preferences.getBoolean("preference_use_english", false));
        hideUpdateBox.setSelected(UpdateManager.getInstance().isHideUpdate());
    }
}
