/*
 * Animates itself without an animator: each onDraw reads the uptime clock to place every bar in a
 * 900 ms cycle, then asks for the next frame while the view is shown. setColor and setNum change
 * the paint colour and the bar count, then redraw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a list row: a few vertical bars that rise and fall, each out of step
 * with the next. It keeps redrawing only while it is shown.
 */
public class PlayStateView extends View {

    private static final long PERIOD_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num = 3;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    /**
     * false hides the view with GONE.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float bottom = getPaddingTop() + height;
        // Bars and gaps share the width, a gap being half a bar: 3 bars in 40px are 10px wide.
        float barWidth = width / (num * 1.5f - 0.5f);
        // Position in the cycle, 0..1: at an uptime of 1350 ms it is 0.5.
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        for (int i = 0; i < num; i++) {
            // Bar i is offset by i/num of a cycle, so three bars are 120 degrees apart.
            double angle = 2 * Math.PI * (phase + i / (float) num);
            // Heights run from 30% of the content height at a sine of -1 to the full height at +1.
            float barHeight = height * (0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(angle)));
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
        // When the view or an ancestor is hidden, the frame loop stops; the next draw after it is
        // shown again restarts it.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
