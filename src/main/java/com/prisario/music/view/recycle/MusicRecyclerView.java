/*
 * RecyclerView that stops its parent from intercepting touches until a gesture proves horizontal,
 * swaps itself with an empty view when the adapter has no items, and turns off change animations.
 * dispatchTouchEvent records the down point. On the first move past the touch slop it settles the
 * direction and returns interception to the parent only for horizontal drags outside any
 * NestedScrollableHost child. Both the observer registered in setAdapter and setEmptyView lead to
 * updateEmptyState, which does nothing until both an adapter and an empty view exist.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prisario.music.view.NestedScrollableHost;

/**
 * 一个优化互锁嵌套滑动的自定义 RecyclerView
 * <p>
 * <ul>
 *     <li>修复滑动冲突：处理水平方向滑动时，通知或拦截父容器</li>
 *     <li>调整默认 ItemAnimator 的动画设置</li>
 *     <li>支持空状态视图（Empty View）自动显示/隐藏</li>
 * </ul>
 */
public class MusicRecyclerView extends RecyclerView {

    /**
     * 当列表为空时显示的视图（占位图）
     */
    private View emptyView;

    /**
     * 按下时记录的x轴坐标（判定出滑动方向后重置为0）
     */
    private int touchDownX;

    /**
     * 按下时记录的y轴坐标（判定出滑动方向后重置为0）
     */
    private int touchDownY;

    /**
     * 判定为拖动的最小移动像素数（用于区分点击和滑动）
     */
    private float touchSlop;

    /**
     * 适配器数据观察者，用于在数据变化时更新空视图状态
     */
    private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Full changes, insertions and removals can move the count to or from zero. Range
            // changes keep the count, so they skip the visibility update.
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSettings();
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSettings();
    }

    private void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            // The two views toggle opposite each other: zero items shows the empty view and sets
            // this list to GONE, and any items reverse that.
            boolean isEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            this.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    private void initTouchSettings() {
        // The slop is in device-scaled pixels, and dispatchTouchEvent compares the raw movement
        // deltas against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ItemAnimator animator = getItemAnimator();
        // Applies only when the current animator is a SimpleItemAnimator; any other animator is left untouched.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * 检查触摸点是否在 NestedScrollableHost 内部。
     * 这有助于处理嵌套可滚动内容的冲突。
     *
     * @param x 触摸的屏幕绝对X坐标
     * @param y 触摸的屏幕绝对Y坐标
     * @return 如果触摸点在任何一个子 NestedScrollableHost 的边界内，则返回 true
     */
    private boolean isTouchInNestedScrollableHost(int x, int y) {
        // Only direct children are checked, against screen-absolute bounds, so callers pass raw
        // coordinates. The right and bottom edges count as inside.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NestedScrollableHost) {
                int[] loc = new int[2];
                child.getLocationOnScreen(loc);
                if (x >= loc[0] && x <= loc[0] + child.getWidth() &&
                        y >= loc[1] && y <= loc[1] + child.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 在手指按下时，首先设置事件拦截标志。
                // 这就告诉了我们的“父容器”：“我接管了触摸事件的后续处理，
                // 如果你有任何拦截行为，请走开！”
                getParent().requestDisallowInterceptTouchEvent(true);
                // 然后，记录下这次按下的位置，以便在收到ACTION_MOVE事件时，
                // 就可以同步开始判断最终的滑动方向。
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Zero in either coordinate means the direction is already settled. That also
                // holds when the finger went down at x or y equal to 0.
                if (touchDownX != 0 && touchDownY != 0) {
                    float deltaX = Math.abs(event.getX() - touchDownX);
                    float deltaY = Math.abs(event.getY() - touchDownY);
                    // The first move where either delta reaches the slop settles the direction for
                    // the gesture. For example, with slop 8, dx 12 and dy 5 is horizontal, while
                    // dx 3 and dy 10 is vertical and keeps the parent blocked.
                    if (deltaX >= touchSlop || deltaY >= touchSlop) {
                        if (deltaX > deltaY) {
                            // 当我们判断出本次操作是水平方向的滑动时，将不再需要像上文描述的那样过度地限制父容器。
                            // 这一步是判断是否是向内层的NestedScrollableHost滑动
                            if (!isTouchInNestedScrollableHost((int) event.getRawX(), (int) event.getRawY())) {
                                // 如果不是在子容器中，当用户意图水平滑动时，是时候让父容器（如果它需要）重新获得事件拦截权了。
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        // Resetting here stops later moves in the same gesture from re-evaluating
                        // the direction.
                        touchDownX = 0;
                        touchDownY = 0;
                    }
                }
                break;
        }

        // Every event still goes through RecyclerView's own handling; this override only changes
        // whether the parent may intercept.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // drives the empty state. The final update reflects the new adapter's count right away,
        // including hiding the empty view when the adapter is cleared.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyState();
    }

    /**
     * 设置空视图布局
     *
     * @param emptyView 空视图
     */
    public void setEmptyView(View emptyView) {
        // The visibility applies at once if an adapter is already set; otherwise it waits for
        // setAdapter.
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
