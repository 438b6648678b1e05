package com.prisario.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import skin.SkinConfig;
import skin.ThemeManager;

/**
 * Stand-in for BaseDialogFragment of the maker's base module (com.prisario.base), which no
 * registry serves; only the members the app uses. A DialogFragment without a title bar that keeps
 * its host in "activity" (set on attach, kept after detach) and sizes its window from the hooks
 * whenever it starts and on each configuration change: width computeWidth (the whole width when
 * isFullWidth), height getDialogHeight, dim getDimAmount, soft input getSoftInputMode. The window
 * is transparent; the content view gets getBackgroundDrawable (the theme's dialog drawable).
 */
public class BaseDialogFragment<A extends FragmentActivity> extends DialogFragment {
    protected A activity;
    protected boolean landscape;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (A) context;
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyBackground(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWindow(getResources().getConfiguration());
    }

    /**
     * landscape is updated before onOrientationChanged runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onOrientationChanged(landscape);
        if (getDialog() != null) {
            updateWindow(newConfig);
        }
    }

    private void updateWindow(Configuration config) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : computeWidth(config), getDialogHeight(config));
        window.setDimAmount(getDimAmount());
        window.setSoftInputMode(getSoftInputMode());
    }

    /**
     * 86% of the shorter side of the screen, so the width is the same in both orientations.
     */
    protected int computeWidth(Configuration config) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.86f);
    }

    protected int getDialogHeight(Configuration config) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isFullWidth() {
        return false;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogDrawable();
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    public void applyBackground(View view) {
        view.setBackground(getBackgroundDrawable());
    }

    /**
     * Called with the new theme while the dialog is shown; redraws the background.
     */
    public void onThemeChanged(SkinConfig config) {
        applyBackground(getView());
    }

    /**
     * The manager this dialog was shown in, for the dialogs it opens next.
     */
    public FragmentManager getHostFragmentManager() {
        return requireFragmentManager();
    }
}
