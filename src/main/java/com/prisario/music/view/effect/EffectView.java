/*
 * Keeps the latest waveform bytes from updateData and redraws them as 64 points across the width,
 * in one of four styles chosen by setEffectDrawable. setPlayState(false) drops the data, so
 * level() reads 0 everywhere; setPlayState(true) does nothing until new data arrives. The stored
 * array is the caller's own and is read again on each draw.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the visualizer's waveform (unsigned 8-bit samples, 128 is silence) in the style of its
 * page, setEffectDrawable(position) modulo 4: 0 a line, 1 bars, 2 a ring around the centre, 3
 * dots; in the colour set. While not playing it keeps no data and draws the flat line of silence.
 */
public class EffectView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] data;
    private int style;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setPlayState(boolean playing) {
        if (!playing && data != null) {
            data = null;
            invalidate();
        }
    }

    public void updateData(byte[] data) {
        this.data = data;
        invalidate();
    }

    public void setEffectDrawable(int position) {
        // A negative position leaves a negative style, which falls to the dots branch.
        style = position % 4;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Sample i as -1..1 (0 without data).
     */
    private float level(int i, int count) {
        // The & 0xFF reads the byte as unsigned: 255 gives 127/128 and 0 gives -1. The index
        // spreads 64 points evenly, so 1024 bytes are read every 16th byte.
        return data == null ? 0 : ((data[i * data.length / count] & 0xFF) - 128) / 128f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = 64;
        float width = getWidth();
        float height = getHeight();
        float step = width / count;
        for (int i = 0; i < count; i++) {
            float level = level(i, count);
            float x = i * step;
            if (style == 0) {
                // The last point joins itself, so the line ends with a flat piece.
                float next = level(Math.min(i + 1, count - 1), count);
                // A level of 1 is the top edge, -1 the bottom edge and 0 the middle.
                canvas.drawLine(x, height / 2 * (1 - level), x + step, height / 2 * (1 - next), paint);
            } else if (style == 1) {
                // Bars stand on the bottom edge and are a quarter step taller than the absolute
                // level, so silence still shows a stub.
                canvas.drawRect(x + step / 4, height - Math.abs(level) * height - step / 4, x + step * 3 / 4, height, paint);
            } else if (style == 2) {
                double angle = 2 * Math.PI * i / count;
                float inner = Math.min(width, height) / 3;
                // Spokes start on a ring a third of the shorter side and reach out by up to half
                // that radius, plus a quarter step.
                float outer = inner + Math.abs(level) * inner / 2 + step / 4;
                canvas.drawLine(width / 2 + (float) Math.cos(angle) * inner, height / 2 + (float) Math.sin(angle) * inner,
                    width / 2 + (float) Math.cos(angle) * outer, height / 2 + (float) Math.sin(angle) * outer, paint);
            } else {
                canvas.drawCircle(x + step / 2, height / 2 * (1 - level), step / 3, paint);
            }
        }
    }
}
