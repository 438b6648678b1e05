/*
 * Draws one arc on the view's canvas. The three setters store colour, max and progress and
 * invalidate. onDraw rebuilds the stroke width and the oval from the current size on every draw,
 * so a resize needs no extra work.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..max); the skin sets its colour.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progressColor = 0xffffffff;
    private int progress;
    private int max = 100;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by a whole stroke: a
        // 100x100 view gets a 10px stroke on the oval 10..90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        paint.setColor(progressColor);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // A start angle of -90 is twelve o'clock. max is floored at 1, so a max of 0 cannot divide
        // by zero. Progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / Math.max(1, max), false, paint);
    }
}
