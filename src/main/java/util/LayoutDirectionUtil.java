/*
 * Both read the context's resources, so results follow that context's configuration.
 */
package util;

import android.content.Context;
import android.view.View;

/** Layout-direction and dimension lookups on the context's resources. */
public class LayoutDirectionUtil {

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        // Rounds to whole pixels, and a nonzero size never rounds to zero.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
