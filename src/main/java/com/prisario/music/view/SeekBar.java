/*
 * Holds an integer progress and a separate drawn fraction. setProgress and setMax clamp the value,
 * then either redraw at once or animate only the drawn fraction. During a drag, onTouchEvent and
 * trackTouch set the value from the finger's x. onDraw places the progress drawable and the thumb
 * from the drawn fraction, so value and picture can differ for the 200 ms of an animated set.
 * Listener order on a drag is start, changes, stop.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DrawableUtil;

/**
 * A horizontal seek bar drawn by hand: a progress drawable as the track and a round thumb. The
 * progress drawable follows ProgressBar's rule: a LayerDrawable whose android.R.id.progress layer
 * gets the level 0..10000, or any other drawable, which gets the level itself. The layout's
 * android:max sets the max (default 100), its android:enabled whether it takes touches. Every
 * progress set from code reports onProgressChanged with fromUser false, even when the value stays
 * the same.
 */
public class SeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final int trackHeight;
    private Drawable progressDrawable;
    private int max = 100;
    private int progress;
    /**
     * The drawn share of the track, 0..1. It trails progress only while an animated set runs.
     */
    private float shownFraction;
    private ValueAnimator animator;
    private OnSeekBarChangeListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Thumb radius 6dp and track height 3dp; at density 2 they are 12px and 6px.
        thumbRadius = 6 * density;
        trackHeight = Math.round(3 * density);
        if (attrs != null) {
            max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", max);
            setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));
        }
        thumbPaint.setColor(0xFFFFFFFF);
        progressDrawable = DrawableUtil.createProgressDrawable(0x33FFFFFF, 0xFFFFFFFF, trackHeight);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * A progress above the new max is cut down to it.
     */
    public void setMax(int max) {
        // A negative max becomes 0. Example: progress 80 with setMax(50) leaves 50, drawn full;
        // unlike setProgress, no listener is called.
        this.max = Math.max(0, max);
        progress = Math.min(progress, this.max);
        showFraction(fraction());
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * With animate, only the drawing moves over 200 ms; the value and the callback change at once.
     */
    public void setProgress(int progress, boolean animate) {
        this.progress = Math.max(0, Math.min(progress, max));
        // Any running animation is cancelled first, so it cannot keep overwriting the drawn
        // fraction after this set.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // Starts from the drawn fraction, not the old value, so a set during an animation
            // continues from where the thumb is: drawn at 0.2, a new 0.6 animates from 0.2 to 0.6.
            animator = ValueAnimator.ofFloat(shownFraction, fraction());
            animator.setDuration(200);
            animator.addUpdateListener(animation -> showFraction((float) animation.getAnimatedValue()));
            animator.start();
        } else {
            showFraction(fraction());
        }
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    private float fraction() {
        // A max of 0 draws an empty track instead of dividing by zero.
        return max == 0 ? 0 : (float) progress / max;
    }

    private void showFraction(float fraction) {
        shownFraction = fraction;
        invalidate();
    }

    private float trackLeft() {
        // The track is inset by the thumb radius at both ends, so the thumb stays inside the
        // padding at 0 and at max. Example: width 200, no padding, radius 12 give a track starting
        // at 12 and 176 wide.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(0, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the thumb's diameter or the track, whichever is bigger, plus vertical
        // padding.
        int height = (int) Math.ceil(Math.max(thumbRadius * 2, trackHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The track is centred vertically in the content area.
        int top = Math.round(centerY - trackHeight / 2f);
        progressDrawable.setBounds(Math.round(left), top, Math.round(left + width), top + trackHeight);
        // Drawable levels run 0..10000: a drawn fraction of 0.25 gives level 2500.
        int level = Math.round(shownFraction * 10000);
        Drawable progressLayer = progressDrawable instanceof LayerDrawable
                ? ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress) : progressDrawable;
        // A LayerDrawable without a progress layer gets no level but is still drawn.
        if (progressLayer != null) {
            progressLayer.setLevel(level);
        }
        progressDrawable.draw(canvas);
        canvas.drawCircle(left + width * shownFraction, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Stops a scrolling parent from taking over the drag once it starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Start is reported before the first position, so a listener sees start first
                    // and then a change.
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getX());
                stopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last tracked value and only ends the drag.
                stopTracking();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }

    /**
     * Touches left or right of the track clamp to 0 or max. Only a changed value is reported.
     */
    private void trackTouch(float x) {
        float width = trackWidth();
        // Example: a track starting at 12 and 176 wide, with x at 100, gives 88/176 = 0.5, so
        // progress 50 of 100. A zero-width track reads as 0.
        float fraction = width == 0 ? 0 : Math.max(0, Math.min(1, (x - trackLeft()) / width));
        int newProgress = Math.round(fraction * max);
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        // A drag overrides a running animation, so the thumb jumps to the finger.
        if (animator != null) {
            animator.cancel();
        }
        showFraction(fraction());
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }

    /**
     * The pressed state is cleared first, so a listener reading isPressed() sees the drag as over.
     */
    private void stopTracking() {
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
