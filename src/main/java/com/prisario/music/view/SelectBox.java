/*
 * Stores its on/off state in the view's own selected flag. The click listener set in the
 * constructor and setSelected both go through changeSelected. It compares with the current flag,
 * calls the listener only on a real change, and marks clicks as fromUser.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An on/off box shown by its image's selected state. A click toggles it, unless the caller sets
 * its own click listener, which replaces the toggle. Every change of the selected state, from a
 * click or from setSelected, is reported as (box, fromUser, selected).
 */
public class SelectBox extends AppCompatImageView {

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected);
    }

    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> changeSelected(!isSelected(), true));
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        changeSelected(selected, false);
    }

    private void changeSelected(boolean selected, boolean fromUser) {
        // Read before super.setSelected, which updates isSelected(), so setting the same value
        // again is silent.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onSelectChanged(this, fromUser, selected);
        }
    }
}
