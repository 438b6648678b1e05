/*
 * Builds a rounded hint label in code and shows it in a PopupWindow as a drop-down under the
 * anchor. Its dismissal is scheduled on the anchor's message queue.
 */
package popup;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import audio.mp3player.music.player.R;
import util.DensityUtil;

/**
 * A short hint bubble below a switch that is off ("switch this on first"), in the given colour.
 * It goes after 2 seconds or on a touch outside.
 */
public class ViewAnchorPopup {

    private final BaseActivity activity;
    private final int color;

    public ViewAnchorPopup(BaseActivity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    public void show(View anchor) {
        TextView text = new TextView(activity);
        text.setText(R.string.equalizer_turn_on_hint);
        text.setTextColor(0xFFFFFFFF);
        // The 8 dp value, converted to pixels, sets the vertical padding and the corner radius;
        // twice that sets the horizontal padding.
        int padding = DensityUtil.dp2px(activity, 8);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(padding);
        text.setBackground(background);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // A transparent background is set because PopupWindow handles outside touches through its
        // background, so setOutsideTouchable alone may not dismiss it on older releases.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAsDropDown(anchor);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup may already be gone after an outside touch. Dismissing is also skipped
                // once the activity is finishing.
                if (popup.isShowing() && !activity.isFinishing()) {
                    popup.dismiss();
                }
            }
        }, 2000);
    }
}
