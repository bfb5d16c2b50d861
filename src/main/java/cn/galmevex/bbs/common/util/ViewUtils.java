/*
 * Helpers for pixel sizes and view visibility.
 */
package cn.galmevex.bbs.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 px and becomes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void setVisibility(View view, int visibility) {
        // The check keeps a call that passes the current value from reaching the view at all.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The system's status_bar_height dimension, or 0 where the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
