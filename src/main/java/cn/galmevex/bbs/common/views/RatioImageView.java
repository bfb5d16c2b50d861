/*
 * Image view whose measured height follows its measured width by a height:width ratio, set from
 * XML attributes or from setRatio.
 */
package cn.galmevex.bbs.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.galmevex.bbs.common.R;

public class RatioImageView extends AppCompatImageView {
    private int ratioHeight;
    private int ratioWidth;

    public RatioImageView(Context context) {
        super(context);
    }

    @SuppressLint("CustomViewStyleable")
    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioAttrs);
        // Both attributes must be present as integer text; a missing one makes getText return
        // null, and a non-number throws NumberFormatException.
        this.ratioHeight = Integer.parseInt(a.getText(R.styleable.RatioAttrs_ratio_height).toString());
        this.ratioWidth = Integer.parseInt(a.getText(R.styleable.RatioAttrs_ratio_width).toString());
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(int height, int width) {
        this.ratioHeight = height;
        this.ratioWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Width 300 with ratio 9:16 gives round(300*0.5625) = 169. With both ratios 0, as the
        // other constructors leave them, 0f/0 is NaN and the height becomes 0.
        int h = Math.round(w * ((float) ratioHeight / ratioWidth));
        setMeasuredDimension(w, h);
    }
}
