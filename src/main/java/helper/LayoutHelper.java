/*
 * Only the landscape branch changes anything; in portrait the container keeps the params from its
 * layout.
 */
package helper;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import util.ScreenUtil;

/**
 * Lays a screen's fragment container (a child of a vertical LinearLayout) out for the
 * orientation: on a landscape screen the content is a centred column as wide as the screen is
 * high, so lists do not stretch across it; in portrait it keeps the full width.
 */
public class LayoutHelper {

    public static void setup(View rootView, int containerId) {
        if (ScreenUtil.isLandscape(rootView.getContext())) {
            View container = rootView.findViewById(containerId);
            // The cast needs the container's parent to be a LinearLayout; if the screen height is
            // 1080 px the column becomes 1080 px wide, centred by gravity.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            params.width = ScreenUtil.getScreenHeight(rootView.getContext());
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }
}
