package com.prisario.libfloatingbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for FloatingActionButton of the maker's floating-button library module
 * (com.prisario.libfloatingbutton), which no registry serves. Only the members the app calls: a
 * round button that fills its circle with the normal colour, or the pressed colour while pressed,
 * and draws its icon on top.
 */
public class FloatingActionButton extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFF2196F3;
    private int pressedColor = 0xFF1565C0;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressedColor(int color) {
        pressedColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? pressedColor : normalColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
