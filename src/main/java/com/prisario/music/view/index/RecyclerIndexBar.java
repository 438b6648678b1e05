/*
 * Shows the keys that IndexController pushes in and sends each touched position back through the
 * listener. The highlight can change from two sides: from a touch, and from the controller while
 * the list scrolls. The pressed state set during a touch is what the controller checks to stop
 * following the scroll. Each letter is drawn at 11sp, centred in its own cell.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical strip of index letters beside a list. The letters share the height evenly; a touch
 * picks the letter under the finger, and a drag each new letter it reaches. The selected letter
 * uses the selected colour. With no letters the bar is GONE.
 */
public class RecyclerIndexBar extends View {

    interface OnIndexTouchListener {
        void onIndexTouched(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private int selectedColor = 0xFFFFFFFF;
    private int normalColor = 0x8AFFFFFF;
    /**
     * -1 means no letter is highlighted; every new set of letters goes back to that.
     */
    private int selectedIndex = -1;
    private OnIndexTouchListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        // Stays hidden until setLetters brings at least one letter.
        setVisibility(GONE);
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    void setLetters(List<String> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        // An old selection could point past the end of a shorter new list.
        selectedIndex = -1;
        setVisibility(letters.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    void setSelectedIndex(int index) {
        // Scrolling calls this often; a redraw happens only when the highlight really changes.
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        // max(1, ...) keeps the division from being by zero when there are no letters.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, letters.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // ascent is negative and descent positive, so moving the baseline by minus half their sum
        // puts the glyph's middle on centerY.
        float baselineShift = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == selectedIndex ? selectedColor : normalColor);
            // With a height of 260, no padding and 26 letters, each cell is 10 high and letter 3
            // is centred at 35.
            float centerY = getPaddingTop() + cell * (i + 0.5f);
            canvas.drawText(letters.get(i), centerX, centerY + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Pressed tells IndexController to stop moving the highlight from scroll events until
            // the finger is lifted.
            setPressed(true);
            // Keeps a scrolling parent from taking over a vertical drag along the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
            int index = (int) ((event.getY() - getPaddingTop()) / cellHeight());
            // A finger above or below the bar still picks the first or last letter: y = -5 gives
            // 0.
            index = Math.max(0, Math.min(letters.size() - 1, index));
            // A fresh touch always reports, even on the letter already highlighted, so the list
            // jumps again; a drag reports only when it reaches a new letter.
            if (action == MotionEvent.ACTION_DOWN || index != selectedIndex) {
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onIndexTouched(index);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        // Every event is consumed once letters exist, so the bar goes on receiving the moves and
        // the final up.
        return true;
    }
}
