package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the pattern lock view of the maker's video module, which no registry serves:
 * draws its 3x3 dots in the colours the skin gives; no lock logic, since nothing here uses it.
 */
public class PatternLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int defaultColor = 0x80ffffff;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setColors(int correctColor, int wrongColor) {
        invalidate();
    }

    public void setLineColor(int color) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(defaultColor);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 8, paint);
        }
    }
}
