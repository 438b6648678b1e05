/*
 * Renders a Lyric as a vertical list centred on a scroll offset in pixels. Time setters recompute
 * the current line and a target scroll through updateLine and updateTarget. onDraw then moves
 * scroll toward that target, in eased steps when animated or at once when not. A vertical drag
 * moves scroll directly and sets dragged, which blocks updateTarget. Lifting the finger posts
 * followTask, which clears dragged after FOLLOW_DELAY so time updates steer the view again.
 * setLyric resets the drag state and jumps straight to the new target.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import audio.mp3player.music.player.R;

import lyric.Lyric;
import util.DensityUtil;

/**
 * Shows a lyric as lines centred on the current one, drawn in the current-line colour: the last
 * line whose time is at or before the player's time plus the song's lyric offset. While animated
 * the text glides to a new line, otherwise it jumps. An upright drag scrolls the lines by hand (a
 * sideways one is left to the pager around it), and 3 s after the finger lifts the view follows
 * the song again. A lyric without times (TYPE_TEXT) has
 * no current line: with auto-scroll on it moves through the text as the song plays, else it stays
 * where it was dragged. Without a lyric a hint is shown. The current line (or the hint) is also
 * the content description, for screen readers. A disabled view ignores touches.
 */
public class LyricView extends View {

    public interface OnLyricChangedListener {
        void onLyricChanged(Lyric lyric);
    }

    /**
     * Milliseconds between the end of a drag and the return to following the song.
     */
    private static final long FOLLOW_DELAY = 3000L;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Runs on the UI thread through postDelayed; it must clear dragged before calling
     * updateTarget, or updateTarget would keep ignoring the song.
     */
    private final Runnable followTask = () -> {
        dragged = false;
        updateTarget();
    };
    private Lyric lyric;
    private OnLyricChangedListener listener;
    private long currentTime;
    private long timeOffset;
    private int duration;
    /**
     * -1 means no line is current: no lyric, no time codes, or a time before the first line.
     */
    private int currentLine = -1;
    private int textColor = 0x99ffffff;
    private int currentTextColor = 0xff29b6f6;
    private boolean animated;
    private boolean autoScroll;
    private boolean dragged;
    private float scroll;
    private float targetScroll;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        updateDescription();
        // onDown returns true so the detector goes on to receive the scroll, tap and long-press
        // events of the gesture.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a drag that has moved more vertically than horizontally scrolls the lines.
                // Other drags fall through with nothing changed.
                if (lyric != null && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                    dragged = true;
                    // distanceY is positive when the finger moves up, so the text moves up too.
                    // The result is kept between 0 and the last line's offset.
                    scroll = Math.max(0, Math.min(getMaxScroll(), scroll + distanceY));
                    // The target is pinned to the drag position so onDraw's easing does not pull
                    // the text back while dragging.
                    targetScroll = scroll;
                    // Stops the parent, such as a pager, from taking over the gesture once a
                    // vertical drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
        // A follow pending from a drag on the previous lyric is cancelled, so it cannot fire
        // against the new one.
        removeCallbacks(followTask);
        dragged = false;
        // Reset so that a text lyric without auto-scroll starts at the top, since updateTarget
        // leaves the target untouched in that case.
        targetScroll = 0;
        currentLine = lyric == null ? -1 : lyric.findLine(currentTime + timeOffset);
        updateDescription();
        updateTarget();
        // Jumps straight to the new position even when animated, so a new lyric never glides in
        // from the old offset.
        scroll = targetScroll;
        if (listener != null) {
            listener.onLyricChanged(lyric);
        }
    }

    public Lyric getLyric() {
        return lyric;
    }

    public void setOnLyricChangedListener(OnLyricChangedListener listener) {
        this.listener = listener;
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        // Called on every time update. updateLine always refreshes the target, not only on line
        // changes, so auto-scrolled text keeps moving between lines.
        updateLine();
    }

    public void setTimeOffset(long offset) {
        timeOffset = offset;
        updateLine();
    }

    /**
     * The song's length in ms, which paces the auto-scroll of a lyric without times.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTextSize(float sizeSp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
        // The line height follows the text size, so the target is recomputed and applied at once
        // to keep the current line centred.
        updateTarget();
        scroll = targetScroll;
    }

    /**
     * In pixels, like TextView's.
     */
    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Turning auto-scroll off does not move the text; it stays at the last target until
        // dragged.
        updateTarget();
    }

    private void updateLine() {
        int line = lyric == null ? -1 : lyric.findLine(currentTime + timeOffset);
        if (line != currentLine) {
            currentLine = line;
            // The description changes only when the line does, avoiding repeated updates for
            // screen readers on every tick.
            updateDescription();
        }
        updateTarget();
    }

    private void updateDescription() {
        setContentDescription(lyric == null ? getContext().getString(R.string.lyrics_no_lyric)
                : currentLine >= 0 ? lyric.getText(currentLine) : null);
    }

    private float getLineHeight() {
        // Each line takes 1.8 times the text size in pixels; drawing, scroll limits and targets
        // all depend on this.
        return paint.getTextSize() * 1.8f;
    }

    private float getMaxScroll() {
        // The offset that centres the last line. For example, 10 lines at 20 px text give 9 * 36 =
        // 324.
        return lyric == null ? 0 : (lyric.size() - 1) * getLineHeight();
    }

    private void updateTarget() {
        // While dragged, the target stays where the finger left it, and only an invalidate
        // happens.
        if (lyric != null && !dragged) {
            if (lyric.getType() == Lyric.TYPE_LRC) {
                // Before the first time code, currentLine is -1; max keeps the first line centred
                // instead of scrolling above it.
                targetScroll = Math.max(currentLine, 0) * getLineHeight();
            } else if (autoScroll && duration > 0) {
                // Scrolls in proportion to elapsed time. For example, 50 000 ms of a 200 000 ms
                // song with a 324 px maximum gives 0.25 * 324 = 81 px. The fraction is clamped to
                // 0 to 1, and nothing happens when the duration is unknown (0).
                targetScroll = getMaxScroll() * Math.max(0f, Math.min(1f, (float) (currentTime + timeOffset) / duration));
            }
            // Without animation the drawn offset follows the target at once; otherwise onDraw
            // eases toward it.
            if (!animated) {
                scroll = targetScroll;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false gives up the whole gesture, so taps, long presses and drags are all
            // ignored.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels a pending follow, so the view does not jump back while the user
            // is dragging again.
            removeCallbacks(followTask);
        }
        gestureDetector.onTouchEvent(event);
        // A follow is scheduled only after a real drag; taps leave following untouched.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragged) {
            postDelayed(followTask, FOLLOW_DELAY);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        paint.setColor(textColor);
        if (lyric == null) {
            drawLine(canvas, getContext().getString(R.string.lyrics_no_lyric), centerX, centerY, width);
            return;
        }
        if (scroll != targetScroll) {
            // Covers 20% of the remaining distance each frame and snaps once a step is under 1 px.
            // For example, 0 toward 100 goes 20, 36, 48.8 and so on. The repeated redraw request
            // ends when the two offsets match.
            float step = (targetScroll - scroll) * 0.2f;
            scroll = Math.abs(step) < 1 ? targetScroll : scroll + step;
            postInvalidateOnAnimation();
        }
        float lineHeight = getLineHeight();
        // Starts at the first line whose centre could be on screen. For example, scroll 500,
        // centre 200 and line height 36 start at i = 8, skipping lines above the top.
        for (int i = Math.max(0, (int) ((scroll - centerY) / lineHeight)); i < lyric.size(); i++) {
            float y = centerY + i * lineHeight - scroll;
            // Stops at the first line more than one line height below the bottom edge; all later
            // lines are lower still.
            if (y - lineHeight > getHeight()) {
                break;
            }
            paint.setColor(i == currentLine ? currentTextColor : textColor);
            drawLine(canvas, lyric.getText(i), centerX, y, width);
        }
    }

    private void drawLine(Canvas canvas, String text, float centerX, float centerY, float width) {
        // Long lines are cut with an ellipsis to the width inside the padding instead of wrapping.
        CharSequence shown = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), centerX, DensityUtil.getTextBaseline(paint, centerY), paint);
    }
}
