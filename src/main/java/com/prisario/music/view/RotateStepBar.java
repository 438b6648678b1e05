/*
 * Keeps one integer step, 0..max, and draws it as an arc on a knob. onTouchEvent turns each move
 * and the final lift into an angle around the centre. turnTo snaps that angle to a step, stores it
 * through setProgress, and reports it only if it changed. The listener also hears when a press
 * starts and ends. max is read once in the constructor and never changes afterwards.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob turned by dragging around its centre, in whole steps from 0 to max (android:max,
 * default 10) over a 270 degree arc that starts at the lower left. The listener hears the steps a
 * user turns to, and when a drag starts and ends; setProgress from code is silent. Disabled, it
 * ignores touches and is drawn faded.
 */
public class RotateStepBar extends View {

    /**
     * Canvas angles count clockwise from three o'clock with y pointing down, so 135 is the lower
     * left and the arc ends at 45, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar rotate, int step);

        void onRotateTouch(RotateStepBar rotate, boolean touch);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int max;
    private int progress;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes, as when the view is built in code, max is 10.
        max = attrs == null ? 10 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 10);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max; no listener is called here.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes follow the shorter side: in a 140px square the stroke is 10, the track radius 60,
        // and the dot runs on a circle of radius 30.
        float stroke = Math.min(getWidth(), getHeight()) / 14f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(0xFFFFFFFF);
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(rect, START_ANGLE, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x1AFFFFFF);
        canvas.drawCircle(cx, cy, radius - stroke * 2, paint);
        // The dot sits where the progress arc ends.
        double angle = Math.toRadians(START_ANGLE + sweep);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - stroke * 3), cy + (float) Math.sin(angle) * (radius - stroke * 3), stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A press only reports the start of the touch; the knob first moves with ACTION_MOVE.
            // Returning true here is needed to receive the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                turnTo(event.getX(), event.getY());
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                return true;
        }
        return false;
    }

    /**
     * The step under the touch point; a point in the gap at the bottom snaps to the nearer end.
     */
    private void turnTo(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Shifts the angle so the arc start is 0; the +720 keeps the remainder positive, since
        // atan2 gives -180..180. A touch straight above the centre gives angle -90 and (-90 - 135
        // + 720) % 360 = 135, halfway, which is step 5 of 10.
        double relative = (angle - START_ANGLE + 720) % 360;
        if (relative > SWEEP_ANGLE) {
            // The gap spans 270..360 and its midpoint 315 splits it. A touch straight below the
            // centre (315) goes to max, and one past it goes to 0.
            relative = relative > (360 + SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        int step = (int) Math.round(relative / SWEEP_ANGLE * max);
        if (step != progress) {
            setProgress(step);
            if (listener != null) {
                listener.onRotateChanged(this, step);
            }
        }
    }
}
