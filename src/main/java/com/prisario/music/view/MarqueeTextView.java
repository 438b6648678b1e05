/*
 * Keeps the text on one line with a marquee ellipsis. The isFocused override gives TextView the
 * focus it needs to scroll, and setHorizontalScrollable switches between the marquee and an end
 * ellipsis.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways when it is too long, without needing focus. With
 * horizontal scrolling off it ends in an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        horizontalScrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /**
     * TextView runs its marquee only for a focused view, so this reports focus while scrolling is on.
     */
    @Override
    public boolean isFocused() {
        // Reports false while scrolling is off, even when the view really holds focus.
        return horizontalScrollable;
    }
}
