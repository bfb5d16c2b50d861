/*
 * Window helpers that let content draw under the status bar and pad a view down below it, choosing
 * calls by platform level.
 */
package cn.galmevex.bbs.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            // ORs these onto the current flags, so other system UI settings stay; below KitKat
            // nothing changes.
            int visibility = window.getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(visibility);
        } else if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void applyStatusBarPadding(View view) {
        if (VERSION.SDK_INT < VERSION_CODES.KITKAT) return;
        Context context = view.getContext();
        int statusBarHeight = ViewUtils.getStatusBarHeight(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Expects a fixed pixel height and one call per view, since each call adds the status bar
        // height again to both height and top padding. Left, right and bottom padding are reset to
        // 0.
        params.height += statusBarHeight;
        view.setLayoutParams(params);
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    public static void enableFullscreenLayout(Activity activity) {
        Window window = activity.getWindow();
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            // Lets the window extend past the screen decorations on KitKat and later.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
