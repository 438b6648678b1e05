/*
 * Adds to BaseDialog2 a reference to the content view, listening to the player and a helper for
 * background loading. The player listener is added in onViewCreated and removed in onDestroyView,
 * so player callbacks never reach a dialog that has no view. startLoad passes the same tag to
 * loadData on BackgroundExecutor and then to onDataLoaded on the UI thread, so one dialog can tell
 * several loads apart.
 */
package base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import data.BackgroundExecutor;

import player.MusicPlayer;

import skin.SkinConfig;

import ui.PlayQueueListener;

/**
 * A BaseDialog2 whose view comes from createContentView (kept in rootView) and which listens to
 * the player while its view exists, so the PlayQueueListener hooks (onMusicChanged,
 * onPlayingChanged ...) reach it and a theme change reaches onThemeChanged. startLoad runs
 * loadData off the main thread and hands its result to onDataLoaded on the main thread, unless
 * the dialog has gone by then. A getHeightRatio above 0 makes the height that fraction of the
 * width.
 */
public abstract class BaseDialog extends BaseDialog2 implements PlayQueueListener {
    protected View rootView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MusicPlayer.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        MusicPlayer.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void applySkin(SkinConfig skin) {
        // A skin change that arrives through the SkinListener hook is sent to onThemeChanged, so
        // both routes re-theme the dialog the same way.
        onThemeChanged(skin);
    }

    protected float getHeightRatio() {
        return 0;
    }

    @Override
    protected int getDialogHeight(Configuration config) {
        float ratio = getHeightRatio();
        // For example, a width of 1000 px and a ratio of 0.6 give a height of 600 px; a ratio of 0
        // or less keeps the parent's height.
        return ratio > 0 ? (int) (computeWidth(config) * ratio) : super.getDialogHeight(config);
    }

    protected void startLoad() {
        startLoad(null);
    }

    protected void startLoad(final Object tag) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(tag);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may have been dismissed while loadData ran; isAdded drops the
                        // result in that case.
                        if (isAdded()) {
                            onDataLoaded(tag, data);
                        }
                    }
                });
            }
        });
    }

    protected Object loadData(Object tag) {
        return null;
    }

    protected void onDataLoaded(Object tag, Object data) {
    }

    /**
     * While a control is being dragged (false) the dialog turns see-through and stops dimming, so
     * the change shows behind it; true restores it.
     */
    protected void updateFromTouch(boolean visible) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha is 0.4 while dragging. Restoring uses getDimAmount, so a subclass that returns 0
        // stays undimmed.
        params.alpha = visible ? 1f : 0.4f;
        params.dimAmount = visible ? getDimAmount() : 0f;
        window.setAttributes(params);
    }
}
