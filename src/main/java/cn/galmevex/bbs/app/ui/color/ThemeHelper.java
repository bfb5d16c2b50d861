/*
 * Maps a theme index to colour resources and a style, drawing from three parallel twelve-entry
 * arrays. Indices wrap by modulo, and -1 selects the blue-grey variants instead. getThemeColors
 * reads resolved colours back out of a Theme. animateTheme fades from one theme's colours to
 * another's: the primary colour goes to a caller-supplied listener, and the dark colour goes to
 * the status bar.
 */
package cn.galmevex.bbs.app.ui.color;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;

public class ThemeHelper {
    /**
     * The three arrays are indexed in parallel: the same index picks a colour family's primary,
     * its dark shade and its style.
     */
    private static int[] primaryColors = new int[] {
            R.color.md_red_600,
            R.color.md_pink_500,
            R.color.md_purple_500,
            R.color.md_deep_purple_500,
            R.color.md_indigo_500,
            R.color.md_blue_600,
            R.color.md_cyan_600,
            R.color.md_teal_500,
            R.color.md_green_500,
            R.color.md_orange_500,
            R.color.md_deep_orange_500,
            R.color.md_brown_500,
    };
    private static int[] primaryDarkColors = new int[] {
            R.color.md_red_800,
            R.color.md_pink_700,
            R.color.md_purple_700,
            R.color.md_deep_purple_700,
            R.color.md_indigo_700,
            R.color.md_blue_800,
            R.color.md_cyan_800,
            R.color.md_teal_700,
            R.color.md_green_700,
            R.color.md_orange_700,
            R.color.md_deep_orange_700,
            R.color.md_brown_700,
    };
    private static int[] themeStyles = new int[] {
            R.style.RedTheme,
            R.style.PinkTheme,
            R.style.PurpleTheme,
            R.style.DeepPurpleTheme,
            R.style.IndigoTheme,
            R.style.BlueTheme,
            R.style.CyanTheme,
            R.style.TealTheme,
            R.style.GreenTheme,
            R.style.OrangeTheme,
            R.style.DeepOrangeTheme,
            R.style.BrownTheme,
    };

    public static int getDefaultTheme() {
        // Returns a style resource id directly, not an index into the arrays used by the other
        // methods.
        return R.style.IndigoTheme;
    }

    public static int getPrimaryColor(int theme) {
        if (theme == -1) {
            return R.color.md_blue_grey_500;
        } else {
            // Indices wrap around, e.g. theme 14 gives 14 % 12 = 2, the purple entry.
            return primaryColors[theme % primaryColors.length];
        }
    }

    public static ThemeAttrs getThemeColors(Resources.Theme theme) {
        ThemeAttrs attrs = new ThemeAttrs();
        TypedValue typedValue = new TypedValue();
        // One TypedValue is reused for every lookup, so each result is copied out before the next
        // resolveAttribute overwrites it.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        attrs.primary = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        attrs.primaryDark = typedValue.data;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        attrs.accent = typedValue.data;
        // The primary text colour is usually a colour state list, whose default colour is taken.
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // A non-zero resourceId means the attribute pointed to a colour resource, which
        // ResourcesCompat resolves against this theme; otherwise data already holds the colour.
        attrs.textColor = typedValue.resourceId != 0
                ? ResourcesCompat.getColor(theme.getResources(), typedValue.resourceId, theme)
                : typedValue.data;
        return attrs;
    }

    public static void animateTheme(BaseActivity activity, int previousTheme, int currentTheme,
            String title, ValueAnimator.AnimatorUpdateListener primaryListener) {
        // Both start and end colours come from the index-based tables, so previousTheme and
        // currentTheme are theme indices or -1, not style ids.
        int startPrimary = ContextCompat.getColor(activity, getPrimaryColor(previousTheme));
        int endPrimary = ContextCompat.getColor(activity, getPrimaryColor(currentTheme));
        ValueAnimator primaryAnimator = ValueAnimator
                .ofObject(new ArgbEvaluator(), startPrimary, endPrimary);
        // Both animators run 400 ms with ArgbEvaluator, so the primary and dark colours blend in
        // step.
        primaryAnimator.setDuration(400);
        primaryAnimator.addUpdateListener(primaryListener);
        primaryAnimator.start();

        int startDark = ContextCompat.getColor(activity, getDarkColor(previousTheme));
        int endDark = ContextCompat.getColor(activity, getDarkColor(currentTheme));
        ValueAnimator darkAnimator = ValueAnimator
                .ofObject(new ArgbEvaluator(), startDark, endDark);
        darkAnimator.setDuration(400);
        darkAnimator.addUpdateListener(animation ->
                updateStatusBar(activity, animation));
        darkAnimator.start();

        // Task descriptions with a colour and setStatusBarColor both exist only from Lollipop,
        // hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    title, null, endDark);
            activity.setTaskDescription(taskDesc);
        }
    }

    private static void updateStatusBar(BaseActivity activity, ValueAnimator animation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The animated value is a boxed int because ArgbEvaluator was given int colours.
            activity.getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
        }
    }

    private static int getDarkColor(int theme) {
        if (theme == -1) {
            return R.color.md_blue_grey_700;
        } else {
            // The modulo uses primaryColors.length; both arrays have twelve entries, so the index
            // wraps the same way.
            return primaryDarkColors[theme % primaryColors.length];
        }
    }

    public static int getThemeStyle(int theme) {
        if (theme == -1) {
            return R.style.BlueGreyTheme;
        } else {
            // Wraps the same way as the colour lookups, so a given index picks a matching style
            // and colours.
            return themeStyles[theme % themeStyles.length];
        }
    }
}
