/*
 * Provides the shared lifecycle and hooks for app pages hosted in a BaseActivity. The host is
 * captured in onAttach and used to return background results and to navigate back. rootView is set
 * in onViewCreated and cleared in onDestroyView, and the helpers here that use it need it to be
 * non-null. Hooks such as onMusicChanged, onProgressChanged, refreshList and onEventReceived do
 * nothing by default, so a page overrides only what it shows. executeTask keeps the last task
 * posted under each name so a later call can replace it.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.HashMap;
import java.util.Map;

import data.BackgroundExecutor;
import player.MusicPlayer;
import skin.SkinConfig;
import skin.SkinListener;
import skin.ThemeManager;
import task.TaskExecutor;

/**
 * Base of the app's fragments: inflates getLayoutId() into rootView, hands it to the
 * three-argument onViewCreated, then skins it and gives it the current track. Loads data off the
 * main thread (startLoading -> loadData -> onLoadFinished). The player callbacks, events and skin
 * changes come from the host BaseActivity, and only while the view exists.
 */
public abstract class BaseFragment extends Fragment implements SkinListener {

    /**
     * Set in onAttach by casting the context, so the host must be a BaseActivity or the cast
     * throws.
     */
    protected BaseActivity activity;
    protected View rootView;
    /**
     * Kept up to date in onViewCreated and onConfigurationChanged.
     */
    protected boolean isLandscape;
    /**
     * Holds the last task posted under each name, so a replacing call can remove it from
     * rootView's queue. Entries are overwritten but never removed.
     */
    private final Map<String, TaskExecutor.NamedTask> pendingTasks = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before the subclass hook, so code there and the theme and music calls below can
        // use rootView.
        rootView = view;
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        onViewCreated(view, getLayoutInflater(), savedInstanceState);
        // Skinning comes after the subclass has built its views, so those views are themed too.
        // The current track is then pushed, so the page starts in step with the player instead of
        // waiting for the next change.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a result from startLoading that arrives later is dropped.
        rootView = null;
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onOrientationChanged(isLandscape);
    }

    /**
     * Called with the new orientation (true for landscape) when it changes without the fragment
     * being recreated.
     */
    protected void onOrientationChanged(boolean landscape) {
    }

    /**
     * Runs loadData on the background executor; its result comes back to onLoadFinished on the
     * main thread while the view still exists.
     */
    protected void startLoading() {
        BackgroundExecutor.execute(() -> {
            Object data = loadData(null);
            activity.runOnUiThread(() -> {
                if (rootView != null) {
                    onLoadFinished(null, data);
                }
            });
        });
    }

    protected Object loadData(Object key) {
        return null;
    }

    protected void onLoadFinished(Object key, Object data) {
    }

    /**
     * Posts the task to the main thread through rootView. With replace, a task of the same name
     * still waiting there is dropped first, so only the latest one runs.
     */
    protected void executeTask(TaskExecutor.NamedTask task, boolean replace) {
        if (replace) {
            // Removing the stored instance affects only a task that is still waiting; one that has
            // already run is unaffected.
            rootView.removeCallbacks(pendingTasks.get(task.getName()));
        }
        pendingTasks.put(task.getName(), task);
        // This needs a live view: it throws when rootView is null.
        rootView.post(task);
    }

    /**
     * The music data changed. By default the current track and position are pushed again to
     * onMusicChanged and onProgressChanged.
     */
    public void refreshContent() {
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
    }

    public void onEventReceived(Object event) {
    }

    public void onPlayingChanged(boolean playing) {
    }

    public void onMusicChanged(Music music) {
    }

    public void onProgressChanged(int position) {
    }

    public void refreshList() {
    }

    public void updateModeIcon() {
    }

    public void onUpdateState() {
    }

    public void onPageOffsetChanged(boolean isSelected, float xOffset, float yOffset) {
    }

    /**
     * Skins rootView with this fragment as the tag handler.
     */
    public void onThemeChanged(SkinConfig skin) {
        ThemeManager.getInstance().applySkin(rootView, skin, this);
    }

    /**
     * Styles a view whose tag this fragment knows. Returns false to leave the tag to the skin
     * engine.
     */
    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    /**
     * Gives the page the host's floating button and list location view. A page without a list
     * keeps the location view hidden.
     */
    public void bindFloatingButton(CustomFloatingActionButton button, RecyclerLocationView locationView) {
        if (locationView != null) {
            // By default the location view is hidden; a page with a list overrides this.
            locationView.setAllowShown(false);
        }
    }

    public void setupChildView(View rootView) {
    }

    /**
     * The host's menu button was pressed on this page: the page shows its menu anchored at view.
     */
    public void onViewVisible(View view) {
    }

    protected void navigateBack() {
        activity.onBackPressed();
    }

    protected FragmentManager getDialogFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T findContentFragment(int containerId) {
        // Searches the child fragment manager, not the activity's. The cast is unchecked, so a
        // fragment of another type fails only where the caller assigns it, and the result is null
        // when the container holds nothing.
        return (T) getChildFragmentManager().findFragmentById(containerId);
    }
}
