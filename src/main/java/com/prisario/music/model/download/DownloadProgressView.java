/*
 * Draws a round download badge whose look depends on two values that callers set: a state and a
 * progress fraction. Each setter calls invalidate, so onDraw repaints from the current pair. Every
 * visible state first fills a translucent dark disc across the shortest side of the view. State 0
 * then draws the arrow and returns early; states 1 and 2 draw a faint ring inset by one stroke
 * width, and state 2 adds the progress arc on top.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download badge over a network theme: state 0 a white disc with a dark arrow (tap to
 * download), 1 an empty ring (requested), 2 a ring filling with the progress, 3 downloaded
 * (hidden).
 */
public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // GONE rather than INVISIBLE, so a finished badge also gives up its layout space; every
        // other state shows it again.
        setVisibility(state == 3 ? GONE : VISIBLE);
        invalidate();
    }

    /**
     * A fraction from 0 to 1: the arc sweeps 360 * progress degrees, so 0.25 draws a quarter ring.
     * It is drawn only in state 2.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales from the shorter side. For example, a 100 x 80 view gives size 80,
        // stroke 8 and an outer disc of radius 40 at (50, 40).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, size / 2, paint);
        if (state == 0) {
            paint.setColor(0xffffffff);
            canvas.drawCircle(cx, cy, size / 2 - stroke, paint);
            paint.setColor(0xff333333);
            paint.setStrokeWidth(stroke);
            // A vertical shaft spanning half the size, then two strokes from either side meeting
            // at its bottom end, which makes a downward arrow.
            canvas.drawLine(cx, cy - size / 4, cx, cy + size / 4, paint);
            canvas.drawLine(cx - size / 6, cy + size / 12, cx, cy + size / 4, paint);
            canvas.drawLine(cx + size / 6, cy + size / 12, cx, cy + size / 4, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Inset by one stroke so the ring lies inside the dark disc with a margin; Paint strokes
        // straddle the oval's outline.
        oval.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);
        paint.setColor(0x66ffffff);
        canvas.drawOval(oval, paint);
        if (state == 2) {
            paint.setColor(0xffffffff);
            // Starts at -90 degrees, the top, and runs clockwise.
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
