/*
 * Custom view that draws an optional icon stacked above one line of text, both centred in the
 * padded area. The icon state and the text colour follow the view's selected state. The
 * constructor reads the icon, sizes, text, spacing and a tint list from attributes. setTintList
 * tints the icon and stores the list that onDraw uses to pick the text colour.
 */
package com.prisario.music.view.select;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import compat.AppResources;
import res.Styleable;
import util.ColorStateUtil;
import util.DensityUtil;

public class VerticalItemView extends View {
    private Drawable icon;
    private int iconSize;
    private ColorStateList tintList;
    private String text;
    private float textSize;
    private int spacing;
    private Paint textPaint;

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedArray typedArray = getResources().obtainAttributes(attrs, Styleable.VerticalItemView);
        // Attribute indices are 0 icon, 1 icon size, 2 spacing, 3 text, 4 text size and 5 tint.
        // Missing sizes default to 0, and a missing icon leaves icon null.
        int iconRes = typedArray.getResourceId(0, 0);
        iconSize = typedArray.getDimensionPixelSize(1, 0);
        textSize = typedArray.getDimension(4, 0);
        text = typedArray.getString(3);
        spacing = typedArray.getDimensionPixelOffset(2, 0);
        ColorStateList tint = typedArray.getColorStateList(5);
        typedArray.recycle();
        if (iconRes != 0) {
            this.icon = AppResources.getDrawable(context, iconRes);
        }
        if (tint != null) {
            // This runs after the icon is loaded so setTintList can wrap and tint it.
            setTintList(tint);
        }
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // textSize stands in for the text height. For example, icon 48, spacing 8 and text 24 give
        // a block of 80, and top splits the leftover height evenly. A content area shorter than
        // the block makes the offset negative, so drawing starts above the top padding.
        int totalHeight = (int) (iconSize + spacing + textSize);
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - totalHeight) / 2;
        if (icon != null) {
            // The icon is a square centred horizontally. Integer halving makes an odd size one
            // pixel narrower, so 47 draws 46 wide.
            icon.setBounds(centerX - iconSize / 2, top, iconSize / 2 + centerX, top + iconSize);
            icon.setState(isSelected() ? ColorStateUtil.STATE_SELECTED : ColorStateUtil.STATE_NORMAL);
            // getCurrent draws the drawable for the state just set, such as the matching child of
            // a StateListDrawable.
            icon.getCurrent().draw(canvas);
        }
        if (text != null) {
            // textY marks the middle of the text slot and is converted by getTextBaseline before
            // drawText uses it.
            float textY = top + iconSize + spacing + textSize / 2;
            if (tintList != null) {
                // The fallback is opaque white, the same color used when there is no tint list.
                int color = tintList.getColorForState(isSelected() ? ColorStateUtil.STATE_SELECTED : ColorStateUtil.STATE_NORMAL, Color.WHITE);
                textPaint.setColor(color);
            } else {
                textPaint.setColor(Color.WHITE);
            }
            canvas.drawText(text, centerX, DensityUtil.getTextBaseline(textPaint, textY), textPaint);
        }
    }

    public void setTintList(ColorStateList tintList) {
        this.tintList = tintList;
        if (icon != null) {
            // The wrapped drawable replaces icon, so onDraw draws the tinted version.
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(icon, tintList);
        }
        // postInvalidate lets this run from a non-UI thread as well as the UI thread.
        postInvalidate();
    }
}
