/*
 * Watches touch events handed in by the activity. When a short tap lands inside a registered view
 * while the select box is unselected, it shows an anchored popup on that box. A down event records
 * the raw screen position and whether it hit any registered view, and the later up event opens the
 * popup only if the finger moved no more than the system touch slop. handleTouch returns false on
 * every path, so it never consumes an event. Nothing happens until setSelectBox has been called.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import popup.ViewAnchorPopup;

import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ViewTapDetector {

    private final BaseActivity activity;
    private final float touchSlop;
    private final List<View> views;

    private boolean enabled = true;
    private float downX;
    private float downY;
    private boolean pressInside;

    private SelectBox selectBox;
    private int anchorColor;

    public ViewTapDetector(BaseActivity activity) {
        this.activity = activity;
        this.views = new ArrayList<>();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Checks raw screen coordinates against each view's on-screen bounds, with edges counted as
     * inside.
     */
    private boolean isInsideAnyView(float x, float y) {
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public void addViews(View... views) {
        for (View view : views) {
            this.views.add(view);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (!enabled || selectBox == null) {
            return false;
        }
        // While the box is selected even down events are skipped, so pressInside and the down
        // position keep the values from the last recorded down.
        if (selectBox.isSelected()) {
            return false;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            pressInside = isInsideAnyView(downX, downY);
            return false;
        }

        if (action == MotionEvent.ACTION_UP && pressInside) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // Straight-line distance in pixels: moving 3 px across and 4 px down gives 5, which
            // still counts as a tap when touchSlop is at least 5.
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance > touchSlop) {
                return false;
            }
            // An anchorColor of 0 falls back to the current theme's accent color.
            int color = anchorColor != 0 ? anchorColor : ThemeManager.getInstance().getCurrentTheme().getSecondaryColor();
            new ViewAnchorPopup(activity, color).show(selectBox);
        }
        return false;
    }

    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }
}
