/*
 * Draws one indicator view per real banner of a BannerPager and moves the highlight as pages
 * change. Sizes, drawables and animators come from the CircleIndicator attributes, or from
 * defaults filled in by initDefaults. Each of select and unselect has an animated version and a
 * zero-duration instant version. setViewPager builds the children from the adapter's real count at
 * that moment, and nothing else rebuilds them, so it should be called again after banners are set
 * or their count changes. pageListener reduces virtual positions by modulo and keeps
 * lastSelectedIndex to unhighlight the previous child.
 */
package cn.galmevex.bbs.app.ui.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.app.R;

/**
 * {@link LinearLayout} extension that shows one indicator per banner of a {@link BannerPager}.
 * <p>
 * The indicators can be customized with the attributes of the CircleIndicator styleable
 * and are created in {@link #setViewPager}.
 */
public class EndlessBannerIndicator extends LinearLayout {

    static final int FALLBACK_ALPHA_ANIMATOR_RES_ID = R.animator.scale_with_alpha;
    /**
     * In dp; used as the default for indicator width, height and margin alike.
     */
    static final int DEFAULT_INDICATOR_WIDTH = 5;

    private BannerPager pager;

    private Animator selectAnimator;
    private Animator unselectAnimator;
    private Animator selectInstantAnimator;
    private Animator unselectInstantAnimator;

    /**
     * The value -1 marks a size as unset until initDefaults turns it into pixels.
     */
    private int itemMargin = -1;
    private int itemWidth = -1;
    private int itemHeight = -1;
    private int selectAnimatorResId = R.animator.scale_with_alpha;
    private int unselectAnimatorResId = 0;
    private int selectedDrawableResId = R.drawable.white_radius;
    private int unselectedDrawableResId = R.drawable.white_radius;
    /**
     * -1 means no child is highlighted yet, so the first selection has nothing to unhighlight.
     */
    private int lastSelectedIndex = -1;

    public EndlessBannerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public EndlessBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EndlessBannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void createIndicators() {
        removeAllViews();
        // The real item count is used, not getCount, which is Integer.MAX_VALUE for any non-empty
        // list.
        int count = ((BannerAdapter) pager.getAdapter()).getRealCount();
        if (count <= 0) {
            return;
        }

        int realCurrentItem = pager.getRealCurrentItem();
        for (int i = 0; i < count; i++) {
            int localSelectedDrawableResId;
            Animator localSelectInstantAnimator;
            // Only the child at the current real index starts selected; the instant animators put
            // every child straight into its final state without a visible transition.
            if (realCurrentItem == i) {
                localSelectedDrawableResId = selectedDrawableResId;
                localSelectInstantAnimator = selectInstantAnimator;
            } else {
                localSelectedDrawableResId = unselectedDrawableResId;
                localSelectInstantAnimator = unselectInstantAnimator;
            }

            addIndicator(localSelectedDrawableResId, localSelectInstantAnimator);
        }
    }

    private void addIndicator(int localSelectedDrawable, Animator localSelectInstantAnimator) {
        // One instant animator instance is shared by every indicator, so a run still in progress
        // is ended before it is retargeted to the new view.
        if (localSelectInstantAnimator.isRunning()) {
            localSelectInstantAnimator.end();
            localSelectInstantAnimator.cancel();
        }
        View indicator = new View(getContext());
        indicator.setBackgroundResource(localSelectedDrawable);
        addView(indicator, itemWidth, itemHeight);
        // Margins are set after addView because only then does the child have LinearLayout layout
        // params to edit.
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = itemMargin;
        lp.rightMargin = itemMargin;
        indicator.setLayoutParams(lp);
        localSelectInstantAnimator.setTarget(indicator);
        localSelectInstantAnimator.start();
    }

    /**
     * Create and configure Animators, default values for indicators
     */
    private void initDefaults(Context context) {
        // Defaults are converted to pixels here, e.g. 5 dp at density 2.0 gives 10 px.
        itemWidth = (itemWidth < 0) ? dpToPx(DEFAULT_INDICATOR_WIDTH) : itemWidth;
        itemHeight = (itemHeight < 0) ? dpToPx(DEFAULT_INDICATOR_WIDTH) : itemHeight;
        itemMargin = (itemMargin < 0) ? dpToPx(DEFAULT_INDICATOR_WIDTH) : itemMargin;

        // The select resource must be settled before any animators load, since the unselect
        // animator may reuse it.
        selectAnimatorResId = (selectAnimatorResId == 0) ? FALLBACK_ALPHA_ANIMATOR_RES_ID : selectAnimatorResId;

        selectAnimator = loadSelectAnimator(context);
        selectInstantAnimator = loadSelectAnimator(context);
        // Duration 0 makes the instant copy jump to its end values, for use when indicators are
        // first built.
        selectInstantAnimator.setDuration(0);

        unselectAnimator = loadUnselectAnimator(context);
        unselectInstantAnimator = loadUnselectAnimator(context);
        unselectInstantAnimator.setDuration(0);

        selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.white_radius : selectedDrawableResId;
        // With no separate unselected drawable, both states share the selected one and only the
        // animators tell them apart.
        unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initDefaults(context);
    }

    private Animator loadSelectAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, selectAnimatorResId);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            // With no attributes, the field initialisers stand and initDefaults fills in the rest.
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, me.relex.circleindicator.R.styleable.CircleIndicator);
        itemWidth = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_width, -1);
        itemHeight = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_height, -1);
        itemMargin = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_margin, -1);
        selectAnimatorResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_animator, FALLBACK_ALPHA_ANIMATOR_RES_ID);
        unselectAnimatorResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_animator_reverse, 0);
        selectedDrawableResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
        unselectedDrawableResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableResId);
        int orientation = typedArray.getInt(me.relex.circleindicator.R.styleable.CircleIndicator_ci_orientation, -1);
        // Any orientation value other than VERTICAL, including the missing-value -1, gives a
        // horizontal row.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        int gravity = typedArray.getInt(me.relex.circleindicator.R.styleable.CircleIndicator_ci_gravity, -1);
        // A missing gravity reads as -1 and falls back to centring the indicators.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        typedArray.recycle();
    }

    private Animator loadUnselectAnimator(Context context) {
        Animator unselectAnimator;

        if (unselectAnimatorResId == 0) {
            // Without a reverse resource, the select animation is played backwards through
            // ReverseInterpolator.
            unselectAnimator = AnimatorInflater.loadAnimator(context, selectAnimatorResId);
            unselectAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectAnimator = AnimatorInflater.loadAnimator(context, unselectAnimatorResId);
        }

        return unselectAnimator;
    }

    public int dpToPx(float value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 × 1.5 + 0.5 = 8.0 gives
        // 8.
        return (int) (value * density + 0.5f);
    }

    public void setViewPager(BannerPager pager) {
        this.pager = pager;
        if (this.pager == null || this.pager.getAdapter() == null) {
            return;
        }
        // The old index would point into the children about to be rebuilt, so it is cleared to
        // avoid an unselect animation on a fresh view.
        lastSelectedIndex = -1;
        createIndicators();
        // Removing before adding keeps repeated calls from registering the listener twice.
        this.pager.removeOnPageChangeListener(pageListener);
        this.pager.addOnPageChangeListener(pageListener);
        // Applies the selection for the pager's current real item right away, without waiting for
        // a page change.
        pageListener.onPageSelected(this.pager.getRealCurrentItem());
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int realCount = ((BannerAdapter) pager.getAdapter()).getRealCount();
            if (realCount == 0) {
                position = 0;
            } else {
                // Virtual positions are folded to real indices, e.g. 7 with 3 banners gives 1; a
                // real index passed in maps to itself.
                position = position % realCount;
            }

            if (pager.getAdapter() == null || pager.getAdapter().getCount() <= 0) {
                return;
            }

            // Both animators are shared across all children, so any run still in progress is
            // finished before it is retargeted.
            if (unselectAnimator.isRunning()) {
                unselectAnimator.end();
                unselectAnimator.cancel();
            }

            if (selectAnimator.isRunning()) {
                selectAnimator.end();
                selectAnimator.cancel();
            }

            if (lastSelectedIndex >= 0) {
                View currentIndicator = getChildAt(lastSelectedIndex);
                // getChildAt returns null if the index lies beyond the current children, for
                // example after the banner count changed without rebuilding, so those cases are
                // skipped.
                if (currentIndicator != null) {
                    currentIndicator.setBackgroundResource(unselectedDrawableResId);
                    unselectAnimator.setTarget(currentIndicator);
                    unselectAnimator.start();
                }
            }

            View selectedIndicator = getChildAt(position);
            if (selectedIndicator != null) {
                selectedIndicator.setBackgroundResource(selectedDrawableResId);
                selectAnimator.setTarget(selectedIndicator);
                selectAnimator.start();
            }

            lastSelectedIndex = position;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Runs the animation backwards, e.g. input 0.25 yields 0.75, and the animation ends at
            // 0.
            return Math.abs(1.0f - value);
        }
    }
}
