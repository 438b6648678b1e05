/*
 * LinearLayout that makes a set of descendant views act as a single-choice group. After inflation
 * it collects candidate views according to the selectFlags bitmask, read from a layout attribute
 * and defaulting to ImageViews plus TextViews, and becomes their click listener. onClick and
 * setSelectIndex then select only the view at the chosen index and deselect the rest. A listener
 * may veto a click before the selection changes and is told afterwards, while setSelectIndex
 * changes the selection silently.
 */
package com.prisario.music.view.select;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.Styleable;
import util.ViewUtil;

public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

    public interface OnSingleSelectListener {
        // 返回true表示要拦截此次选择
        boolean onInterceptSelect(ViewGroup group, View view, int index);

        void onItemSelected(ViewGroup group, View view, int index);

    }

    private final List<View> selectableViews;
    private int selectIndex = -1;
    // 位标志：1 收集 ImageView，2 收集 TextView，4 直接收集所有直接子视图
    private int selectFlags = 0x3;
    private OnSingleSelectListener listener;

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 holds the flag value, and without it the default 0x3 stays.
        TypedArray array = getResources().obtainAttributes(attrs, Styleable.SingleSelectGroup);
        selectFlags = array.getInt(0, selectFlags);
        array.recycle();
        selectableViews = new ArrayList<>();
    }

    // 用于收集候选视图的递归方法
    private void collectSelectableViews(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Without flag 4, nested ViewGroups are walked recursively and only matching leaf
            // views are collected. With flag 4, every direct child, ViewGroups included, is
            // collected and no recursion happens.
            if ((selectFlags & 4) == 0) {
                if (child instanceof ViewGroup) {
                    collectSelectableViews((ViewGroup) child);
                    continue;
                }
                if (!(((selectFlags & 2) != 0 && child instanceof TextView) || ((selectFlags & 1) != 0 && child instanceof ImageView)))
                    continue;
                child.setOnClickListener(this);
            }
            selectableViews.add(child);
        }
        // Recursive calls also run this loop, so views collected earlier get the same listener set
        // again, which has no further effect.
        for (View item : selectableViews) {
            item.setOnClickListener(this);
        }
    }

    // 辅助方法来获取 View 在列表中的索引
    private int indexOfView(View view) {
        for (int i = 0; i < selectableViews.size(); i++) {
            if (selectableViews.get(i) == view) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void onClick(View v) {
        // index follows collection order. Clicking the view that is already selected stops after
        // the interception check, so onItemSelected fires only when the selection actually
        // changes.
        int index = indexOfView(v);
        if (listener != null && listener.onInterceptSelect(this, v, index))
            return;
        if (!v.isSelected()) {
            for (int i = 0; i < selectableViews.size(); i++) {
                ViewUtil.setSelected(selectableViews.get(i), index == i);
            }
            selectIndex = index;
            if (listener != null) listener.onItemSelected(this, v, index);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first keeps a repeated inflate callback from adding duplicate entries.
        selectableViews.clear();
        collectSelectableViews(this);

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the collected views follow the enabled state; other children keep their own.
        for (int i = 0; i < selectableViews.size(); i++) {
            ViewUtil.setEnabled(selectableViews.get(i), enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;

    }

    public void setSelectIndex(int index) {
        // An index outside the list, such as -1, is still stored and leaves every view deselected.
        // No listener is called.
        if (selectIndex != index) {
            selectIndex = index;
            for (int i = 0; i < selectableViews.size(); i++) {
                ViewUtil.setSelected(selectableViews.get(i), index == i);
            }
        }
    }
}
