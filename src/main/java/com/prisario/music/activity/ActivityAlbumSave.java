/*
 * Shows one track's artwork full screen with save and cancel buttons, and saves the image to the
 * gallery on request. start passes the artwork URL and opens this screen with a shared-element
 * transition named after TAG. initView reads the URL, treats it as a GIF by its suffix, and
 * loadImage draws it with Glide while the enter transition is held back. The state field goes from
 * loading to loaded or failed in onImageLoaded, to saving when save is clicked, and back to loaded
 * once saveImage finishes on a background executor. Back hides the overlay views, finishes, and
 * plays the exit animation.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import audio.mp3player.music.player.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.Arrays;

import artwork.AlbumArtUtils;

import executor.ThreadExecutors;

import player.ImageSaver;

import message.MessageBuilder;
import message.MessageDisplay;
import message.MessagePosition;
import message.TextStyle;

import skin.SkinConfig;
import skin.ThemeManager;

import util.AppContext;
import util.ColorStateUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.LoadErrorFormatter;
import util.ToastUtils;
import util.ViewUtil;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityAlbumSave";

    // Image states: loading, load failed, loaded (ready to save), saving
    private static final int STATE_LOAD_ALBUM = 0;
    private static final int STATE_LOAD_FAILED = 1;
    private static final int STATE_SAVE_ALBUM = 2;
    private static final int STATE_SAVE_ALBUM_DOING = 3;

    private String imageUrl;
    private boolean isGif;
    private ImageView imageView;
    private ProgressBar progressBar;
    private View saveButton;
    private View cancelButton;
    /**
     * Written on the main thread by loadImage, onImageLoaded and onClick, and by saveImage on the
     * executor thread.
     */
    private int state;

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Runs on the executor thread started from onClick. submit().get() blocks until Glide has the
     * file; an exception leaves file null. A null file or a null path from saveToGallery both
     * produce the album_load_failed message, shown bottom-centred 92dp up. State returns to
     * STATE_SAVE_ALBUM on every path, so the user can click save again.
     */
    private void saveImage() {
        if (isDestroyed()) {
            return;
        }
        File file = null;
        String savePath = null;
        try {
            file = Glide.with(this).downloadOnly().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application application = AppContext.getInstance().getContext();
        if (file != null) {
            savePath = ImageSaver.saveToGallery(application, file, isGif);
        }
        String msg = savePath != null ? getString(R.string.saved_to) + " " + savePath : getString(R.string.album_load_failed);
        MessageDisplay.show(new MessageBuilder(this)
                .setMessage(msg).setTextStyle(new TextStyle().setBackgroundColor(0xff262626).setCornerRadius(DensityUtil.dp2px(this
                , 24)).setPadding(DensityUtil.dp2px(this, 6)))
                .setPosition(new MessagePosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOffsetY(DensityUtil.dp2px(this, 92))));
        state = STATE_SAVE_ALBUM;
    }

    private void onImageLoaded(boolean succeed) {
        // Resumes the postponed enter transition on failure too, so the screen does not stay held
        // back. The save button is re-enabled even on failure so a click can show the failure
        // toast.
        supportStartPostponedEnterTransition();
        ViewUtil.setHidden(progressBar, true);
        state = succeed ? STATE_SAVE_ALBUM : STATE_LOAD_FAILED;
        saveButton.setEnabled(true);
    }

    @Override
    protected boolean isTranslucentEnabled() {
        return false;
    }

    public static void start(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", AlbumArtUtils.getArtwork(music));
        // The shared-element name must equal TAG, which initView sets as the image's transition
        // name, for the transition to match the views.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave");
        activity.startActivity(intent, options.toBundle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    private void loadImage() {
        // Holds the enter transition until a listener calls onImageLoaded, and disables save while
        // loading. DATA disk caching keeps the original downloaded bytes. Each listener returns
        // false so Glide still puts the resource or error drawable into the view.
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        state = STATE_LOAD_ALBUM;
        ViewUtil.setHidden(progressBar, false);
        if (isGif) {
            Glide.with(this).asGif().load(imageUrl).placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onImageLoaded(false);
                    return false;
                }
            }).into(imageView);
        } else {
            Glide.with(this).load(imageUrl)
                    .placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onImageLoaded(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The formatted Glide error is logged only in debug builds.
                    if (DebugConfig.DEBUG) {
                        Log.e(TAG, "onLoadFailed :" + LoadErrorFormatter.format(e));
                    }
                    onImageLoaded(false);
                    return false;
                }
            }).into(imageView);
        }
    }

    // Rounded outline background with press feedback for the save and cancel buttons
    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        // Only the two button tags are styled here; returning true marks them handled, and every
        // other tag goes to the base class. The 50dp corner radius gives fully rounded ends at the
        // button's height.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int size = DensityUtil.dp2px(this, 50);
            int strokeWidth = DensityUtil.dp2px(this, 1.5f);
            int strokeColor = 0xffffffff;
            GradientDrawable normal = new GradientDrawable();
            normal.setStroke(strokeWidth, strokeColor);
            normal.setCornerRadius(size);
            normal.setColor(0x26000000);
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Eight values cover the x and y radius of all four corners; the shape is the
                // ripple mask, so the 0x1affffff ripple stays inside the rounded outline.
                float[] outerRadii = new float[8];
                Arrays.fill(outerRadii, (float) size);
                RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                drawable = new RippleDrawable(ColorStateList.valueOf(0x1affffff), normal, shapeDrawable);
            } else {
                GradientDrawable selected = new GradientDrawable();
                // Pressed stroke alpha is max(26, 0.8 × alpha); for the opaque white stroke that
                // is max(26, 204) = 204.
                selected.setStroke(strokeWidth, ColorUtils.setAlphaComponent(strokeColor, Math.max(26, (int) (0.8f * Color.alpha(strokeColor)))));
                selected.setCornerRadius(size);
                normal.setColor(0x26000000);
                drawable = ColorStateUtil.createSelector(normal, selected);
            }
            view.setBackground(drawable);
            return true;
        }
        return super.applySkin(skin, tag, view);
    }

    @Override
    protected void onApplyTheme() {
        // After the base theme is applied, the current theme's skin is applied again, which
        // restyles the tagged buttons.
        super.onApplyTheme();
        applySkin(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onBackPressed() {
        // The progress bar and both buttons are hidden before finishing. The exit uses
        // album_save_out with no incoming animation.
        ViewUtil.setHidden(progressBar, true);
        ViewUtil.setHidden(saveButton, true);
        ViewUtil.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View rootView, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // GIF detection is only a case-sensitive "gif" suffix check, so a URL ending in "GIF"
        // loads as a still image; a null URL gives false.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (DebugConfig.DEBUG) {
            Log.e(TAG, "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, TAG);
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        // A tap anywhere on the background closes the screen like back.
        rootView.setOnClickListener(v -> onBackClick(v));
        loadImage();
    }

    @Override
    public void onClick(View v) {
        // Cancel always closes. Otherwise a click is ignored while loading or saving and shows a
        // toast after a failed load, so only one save runs at a time. Example: load succeeds →
        // state 2 → click → 3 → saveImage runs → 2.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        if (state == STATE_LOAD_ALBUM) {
            return;
        }
        if (state == STATE_LOAD_FAILED) {
            ToastUtils.show(this, R.string.album_load_failed);
            return;
        }
        if (state == STATE_SAVE_ALBUM_DOING) {
            return;
        }
        state = STATE_SAVE_ALBUM_DOING;
        ThreadExecutors.getExecutor().execute(() -> saveImage());
    }
}
