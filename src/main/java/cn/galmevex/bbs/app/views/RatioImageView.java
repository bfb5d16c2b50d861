/*
 * ImageView whose height is derived from its measured width and two integer ratio values, read as
 * text from ratio_view_attrs in XML or set later through setRatio.
 */
package cn.galmevex.bbs.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.galmevex.bbs.app.R;

public class RatioImageView extends ImageView {
    private int ratioWidth;
    private int ratioHeight;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ratio_view_attrs);
        // Indices 0 and 1 are both required here: their text is parsed straight into integers.
        ratioWidth = Integer.parseInt(styledAttributes.getText(0).toString());
        ratioHeight = Integer.parseInt(styledAttributes.getText(1).toString());
        styledAttributes.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is round(ratioWidth / ratioHeight × width): ratios 1 and 2 with width 400 give
        // 200. If both ratios are still 0, the float division yields NaN and Math.round turns that
        // into 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round((float) ratioWidth / ratioHeight * width));
    }

    /**
     * 设置原始宽高比
     */
    public void setRatio(int ratioWidth, int ratioHeight) {
        // Takes effect at the next measure pass; no relayout is requested here.
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }
}
