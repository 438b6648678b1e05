/*
 * Shows six fixed swatches side by side in equal cells and lets a tap pick one. setColor only
 * stores the colour and redraws; it never calls the listener. onTouchEvent maps the lifted finger
 * to a cell, stores that colour through setColor and then tells the listener. The ring appears
 * only when the stored colour exactly equals one of the swatches.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * A row of colour swatches to pick a colour from; the chosen one has a ring around it. Tapping a
 * swatch other than the chosen one chooses it and reports its colour.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private static final int[] COLORS = {0xff29b6f6, 0xff66bb6a, 0xffffca28, 0xffef5350, 0xffab47bc, 0xffffffff};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private int color;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Width of the selection ring; the filled swatches ignore it.
        paint.setStrokeWidth(DensityUtil.dp2px(context, 2));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp plus vertical padding; resolveSize lets an exact or smaller limit from the
        // parent win.
        int height = DensityUtil.dp2px(getContext(), 40) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / COLORS.length;
        float centerY = getHeight() / 2f;
        // Each swatch radius is 30% of the smaller of cell width and height, so swatches stay
        // round and apart whether the row is wide or tall.
        float radius = Math.min(cellWidth, getHeight()) * 0.3f;
        for (int i = 0; i < COLORS.length; i++) {
            float centerX = cellWidth * (i + 0.5f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(centerX, centerY, radius, paint);
            if (COLORS[i] == color) {
                paint.setStyle(Paint.Style.STROKE);
                // The ring is drawn in the swatch's own colour, because the paint colour is still
                // COLORS[i].
                canvas.drawCircle(centerX, centerY, radius * 1.4f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Example: width 600 and x 250 give 250/600*6 = 2.5, cast to 2, the third swatch. The
            // next line clamps a finger lifted left of the view or beyond its right edge.
            int index = (int) (event.getX() / getWidth() * COLORS.length);
            int newColor = COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
            if (newColor != color) {
                setColor(newColor);
                if (listener != null) {
                    listener.onColorChanged(newColor);
                }
            }
            performClick();
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // ACTION_UP.
        return true;
    }
}
