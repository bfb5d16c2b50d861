/*
 * Row of small indicator views, one for each real item of a BannerPager's adapter, styled through
 * the circleindicator library's CircleIndicator attributes. The constructors read attributes first
 * and then fill in defaults for anything unset, inflating four animators from the chosen
 * resources. setViewPager rebuilds the indicators, registers one IndicatorPageChangeListener, and
 * passes it the current real position at once. Each indicator gets its drawable and a shared
 * animator, which is retargeted to the view and started as the view is added.
 */
package cn.galmevex.bbs.app.views.banner;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.galmevex.bbs.app.R;

public class EndlessBannerIndicator extends LinearLayout {

    BannerPager pager;

    /**
     * -1 means unset; initDefaults replaces any negative width, height or margin with 5 dp.
     */
    private int indicatorMargin = -1;

    private int indicatorWidth = -1;

    private int indicatorHeight = -1;

    private int animatorResId = R.animator.scale_with_alpha;

    /**
     * Zero means no reverse animator resource was given; createIndicatorAnimator then reuses
     * animatorResId with a ReverseInterpolator.
     */
    private int animatorResIdAlt = 0;

    Animator animatorOut;

    Animator animatorIn;

    int selectedDrawableResId = R.drawable.black_radius_square;

    int unselectedDrawableResId = R.drawable.black_radius_square;

    private Animator selectedAnimator;

    private Animator unselectedAnimator;

    /**
     * Reset to -1 each time setViewPager attaches a pager that has an adapter.
     */
    int selectedPosition = -1;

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


    /**
     * Field initializers run before each constructor body, so this listener already exists when
     * init runs. A single instance is kept so setViewPager can remove it before adding it again.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new IndicatorPageChangeListener(this);

    /**
     * Rebuilds every child from scratch. The child at the pager's real current index gets the
     * selected drawable and animator, and every other child gets the unselected ones; with zero
     * real items the layout stays empty. The pager's adapter must be a BannerAdapter for the cast.
     */
    private void refreshIndicators(){
        removeAllViews();
        int count = ((BannerAdapter) pager.getAdapter()).getRealCount();
        if(count > 0){
            int currentItem = pager.getRealCurrentItem();
            for (int i = 0; i < count; ++i){
                if(currentItem == i){
                    addIndicator(selectedDrawableResId, selectedAnimator);
                }else{
                    addIndicator(unselectedDrawableResId, unselectedAnimator);
                }
            }
        }
    }

    /**
     * One animator object is shared by every indicator of the same kind, so a running one is ended
     * first and then retargeted to the new view. Both animators passed in from refreshIndicators
     * were given zero duration in initDefaults.
     */
    private void addIndicator(int backgroundDrawableId, Animator animator){
        if(animator.isRunning()){
            animator.end();
            animator.cancel();
        }
        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        // indicatorWidth and indicatorHeight are already pixel sizes here, after initDefaults.
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.leftMargin = indicatorMargin;
        params.rightMargin = indicatorMargin;
        indicator.setLayoutParams(params);
        animator.setTarget(indicator);
        animator.start();
    }

    /**
     * Each check keeps a value read from XML and falls back otherwise. animatorOut and
     * selectedAnimator come from animatorResId, while animatorIn and unselectedAnimator come from
     * createIndicatorAnimator; the selected and unselected ones are the zero-duration copies. An
     * unset unselected drawable falls back to the selected one.
     */
    private void initDefaults(Context context){
        indicatorWidth = indicatorWidth < 0 ? dpToPx(5) : indicatorWidth;
        indicatorHeight = indicatorHeight < 0 ? dpToPx(5) : indicatorHeight;
        indicatorMargin = indicatorMargin < 0 ? dpToPx(5) : indicatorMargin;

        animatorResId = (animatorResId == 0) ? R.animator.scale_with_alpha : animatorResId;

        animatorOut = createAnimator(context);

        selectedAnimator = createAnimator(context);
        selectedAnimator.setDuration(0);
        animatorIn = createIndicatorAnimator(context);
        unselectedAnimator = createIndicatorAnimator(context);
        unselectedAnimator.setDuration(0);

        selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.black_radius_square : selectedDrawableResId;
        unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
    }

    /**
     * Attributes are read first so that initDefaults fills in only what XML left unset.
     */
    private void init(Context context, AttributeSet attrs){
        readAttributes(context, attrs);
        initDefaults(context);
    }
    private Animator createAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResId);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // With null attrs none of this runs, and LinearLayout keeps its own orientation and
            // gravity. Otherwise any orientation other than VERTICAL becomes HORIZONTAL, and a
            // missing gravity becomes CENTER.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, me.relex.circleindicator.R.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_height, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(me.relex.circleindicator.R.styleable.CircleIndicator_ci_margin, -1);

            animatorResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
            animatorResIdAlt = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_animator_reverse, 0);

            selectedDrawableResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_drawable, R.drawable.black_radius_square);
            unselectedDrawableResId = typedArray.getResourceId(me.relex.circleindicator.R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableResId);

            int orientation = typedArray.getInt(me.relex.circleindicator.R.styleable.CircleIndicator_ci_orientation, -1);
            setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

            int gravity = typedArray.getInt(me.relex.circleindicator.R.styleable.CircleIndicator_ci_gravity, -1);
            setGravity(gravity >= 0 ? gravity : Gravity.CENTER);

            typedArray.recycle();
        }
    }

    /**
     * With no reverse resource, the forward animator is loaded and given a ReverseInterpolator
     * built with this view; otherwise the reverse resource is loaded unchanged.
     */
    private Animator createIndicatorAnimator(Context context) {
        Animator animator;
        if (animatorResIdAlt == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator(this));
        } else {
            animator = AnimatorInflater.loadAnimator(context, animatorResIdAlt);
        }
        return animator;
    }

    /**
     * Adds 0.5 before the int cast to round to nearest: 5 dp at density 2.75 gives 13.75 + 0.5 =
     * 14.25, so 14 px.
     */
    public int dpToPx(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * A null pager, or one without an adapter, is stored but nothing else happens. Removing the
     * listener before adding it keeps a single registration when the same pager is attached twice.
     * The direct onPageSelected call hands over the current real index without waiting for a page
     * change.
     */
    public void setViewPager(BannerPager pager) {
        this.pager = pager;
        if (this.pager != null && this.pager.getAdapter() != null) {
            selectedPosition = -1;
            refreshIndicators();
            this.pager.removeOnPageChangeListener(pageChangeListener);
            this.pager.addOnPageChangeListener(pageChangeListener);
            pageChangeListener.onPageSelected(this.pager.getRealCurrentItem());
        }
    }
}
