/*
 * The panel is moved by a ViewDragHelper; each move turns the panel's top into the stored slide
 * offset and tells the listeners. onLayout always places the panel from that stored offset, so a
 * later layout pass keeps the panel where it was dragged or settled. Exactly two children are
 * expected, read by position each time. A release starts a settle, and computeScroll advances it
 * frame by frame.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's content (first child) above a panel (second child) that slides up from the
 * bottom. Collapsed, only the panel's first child shows below the content; dragged up (or let go
 * past half way) the whole panel shows over the content. The slide offset runs from 0 (collapsed)
 * to 1 (expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    /**
     * Read by onLayout to place the panel and by the release and back logic to pick a side.
     */
    private float slideOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * An open panel closes at once on back: true when the press was used for that.
     */
    public boolean handleBackPressed() {
        if (slideOffset <= 0) {
            return false;
        }
        // Stops any running settle so it cannot drag the panel back after the jump.
        dragHelper.abort();
        setSlideOffset(0);
        // The panel moves in the next layout pass, which reads the new offset 0.
        requestLayout();
        return true;
    }

    private int getCollapsedHeight() {
        View panel = getChildAt(1);
        // The collapsed height is the panel's first child; a panel with no children collapses to
        // its full height, which gives a slide range of 0.
        return panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0
                ? ((ViewGroup) panel).getChildAt(0).getMeasuredHeight() : panel.getMeasuredHeight();
    }

    private int getSlideRange() {
        return getChildAt(1).getMeasuredHeight() - getCollapsedHeight();
    }

    private int getPanelTop(float offset) {
        // With a layout height of 1000, collapsed height 100 and panel height 800, the range is
        // 700: offset 0 puts the top at 900, offset 1 at 200, and offset 0.5 at 550.
        return getMeasuredHeight() - getCollapsedHeight() - (int) (getSlideRange() * offset);
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View panel = getChildAt(1);
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The panel must be measured first because the content height depends on the panel's first
        // child; the content ends just where the collapsed panel begins.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - getCollapsedHeight()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        View panel = getChildAt(1);
        int top = getPanelTop(slideOffset);
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Touches on the panel, or any during a drag, are consumed so the helper sees the rest of
        // the gesture; touches elsewhere are left to others.
        return dragHelper.getCapturedView() != null || dragHelper.isViewUnder(getChildAt(1), (int) event.getX(), (int) event.getY());
    }

    @Override
    public void computeScroll() {
        // Each call moves the panel one step of the settle; another frame is asked for until it is
        // done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the panel can be dragged; the content never moves.
            return child == getChildAt(1);
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // getPanelTop(1) is the smaller top (fully open), so the panel stays between fully
            // open and fully collapsed.
            return Math.max(getPanelTop(1), Math.min(getPanelTop(0), top));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            // With the numbers above, a top of 550 gives (900 - 550) / 700 = 0.5.
            setSlideOffset(range <= 0 ? 0 : (getPanelTop(0) - top) / (float) range);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A fling up (negative velocity) opens and a fling down closes; without a fling the
            // panel goes to whichever end is nearer.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPanelTop(expand ? 1 : 0));
            // The invalidate leads to computeScroll, which runs the settle.
            invalidate();
        }
    }
}
