package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import callback.OnViewSizeChangeListener;

/**
 * Stand-in for ConfigurationLinearLayout of the maker's own library module (com.lb.library),
 * which no registry serves. Only the members the app calls: a LinearLayout that reports each
 * change of its size to a listener.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    private OnViewSizeChangeListener listener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onViewSizeChanged(this, w, h);
        }
    }
}
