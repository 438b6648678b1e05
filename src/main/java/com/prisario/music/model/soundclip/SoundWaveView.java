/*
 * Renders a SoundWaveData as a waveform under a tick bar, with two draggable range markers.
 * onMeasure hands the data its viewport and widens the view to the line count, and onDraw paints
 * lines, ticks and markers from the data. onTouchEvent picks the marker nearer a touch on
 * ACTION_DOWN and moves it on later events. Markers are stored as fractions of the line count, so
 * they keep their place in the audio when the line count changes.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * Draws a SoundWaveData: one vertical line per column under a bar of time ticks. The view is as
 * wide as the lines (at least its parent's width), so a HorizontalScrollView around it scrolls
 * the waveform; the visible width is the viewport that decides whether zooming in is allowed.
 * A start and an end marker, kept as parts of the waveform's width so zooming keeps them, are
 * dragged by a touch near them and show the time they stand for.
 */
public class SoundWaveView extends View {
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height in pixels of the tick strip at the top; it also serves as the grab distance for the
     * markers.
     */
    private final int timeBarHeight;
    private SoundWaveData waveData;
    /**
     * Fractions of the waveform width: index 0 is the start marker, index 1 the end marker. They
     * start at the two ends.
     */
    private final float[] markers = {0, 1};
    /**
     * Index into markers of the marker chosen by the last ACTION_DOWN.
     */
    private int dragged;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeBarHeight = DensityUtil.dp2px(context, 20);
        textPaint.setTextSize(DensityUtil.sp2px(context, 11));
    }

    public void setWaveData(SoundWaveData waveData) {
        this.waveData = waveData;
        requestLayout();
        invalidate();
    }

    public SoundWaveData getWaveData() {
        return waveData;
    }

    public void setColors(int lineColor, int textColor) {
        linePaint.setColor(lineColor);
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * The x of the start (0) or end (1) marker, a position on the waveform.
     */
    public float getMarker(int marker) {
        // For example, a fraction of 0.25 over 800 lines gives x = 200. waveData must be set
        // before this is called.
        return markers[marker] * waveData.getLineCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int visibleWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = visibleWidth;
        if (waveData != null) {
            // The data receives the visible size and tick-bar height before its line count is read
            // for the width.
            waveData.setViewport(visibleWidth, height, timeBarHeight, 0, 0);
            // For example, 400 px visible and 1200 lines measure 1200 px wide, so the surrounding
            // scroll view can move 800 px; fewer lines than pixels keep the visible width.
            width = Math.max(visibleWidth, waveData.getLineCount());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveData == null) {
            return;
        }
        canvas.drawLines(waveData.getVisibleLines(0, waveData.getLineCount()), linePaint);
        for (SoundWaveData.TimePoint point : waveData.getTimePoints()) {
            // Each tick drops a third of the bar's height from the top edge, with its label 4 px
            // to the right near the bar's bottom.
            canvas.drawLine(point.x, 0, point.x, timeBarHeight / 3f, textPaint);
            canvas.drawText(point.label, point.x + 4, timeBarHeight - 6, textPaint);
        }
        for (int i = 0; i < markers.length; i++) {
            float x = getMarker(i);
            String label = waveData.formatTime(waveData.getTimeOfPosition(x) / 1000);
            // A 4 px bar centred on the marker, running from below the tick strip to the bottom
            // edge.
            canvas.drawRect(x - 2, timeBarHeight, x + 2, getHeight(), textPaint);
            // The start label sits right of its marker and the end label left of it, so both stay
            // between the markers and inside the waveform at the ends.
            canvas.drawText(label, i == 0 ? x + 6 : x - 6 - textPaint.measureText(label), getHeight() - 6, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (waveData == null) {
            // Without data there is nothing to drag, and the gesture is left to the parent.
            return false;
        }
        // The touch is clamped to the waveform, so a marker cannot be dragged past either end.
        float x = Math.max(0, Math.min(event.getX(), waveData.getLineCount()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The nearer marker wins, and a tie goes to the start marker.
            dragged = Math.abs(x - getMarker(0)) <= Math.abs(x - getMarker(1)) ? 0 : 1;
            if (Math.abs(x - getMarker(dragged)) > timeBarHeight) {
                // A touch farther than the tick-bar height from both markers is not consumed, so
                // this view gets no further events of that gesture and the parent can scroll.
                return false;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // Every later event of the gesture (move, up or cancel) places the marker. For
            // example, x 300 over 1200 lines stores 0.25.
            markers[dragged] = x / waveData.getLineCount();
            invalidate();
        }
        return true;
    }
}
