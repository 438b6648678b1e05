/*
 * Turns the view's own rotation property with one infinite linear animator. setRotateEnabled
 * starts or cancels it, and detaching from the window cancels it as well. After reattaching, the
 * caller must enable rotation again.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that turns slowly (one turn in 20 seconds) while rotation is enabled; disabled it
 * stops where it is.
 */
public class JYRotationalImageView extends AppCompatImageView {

    private final ObjectAnimator animator;

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(20000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setRotateEnabled(boolean enabled) {
        if (enabled && !animator.isStarted()) {
            // Restarting from the current angle keeps the turn continuous: stopped at 123 degrees,
            // the next run goes from 123 to 483. The isStarted check above stops a repeated enable
            // from restarting the cycle.
            animator.setFloatValues(getRotation(), getRotation() + 360f);
            animator.start();
        } else if (!enabled) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
