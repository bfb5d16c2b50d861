/*
 * Draws a green bar whose width follows a 0 to 100 progress value and which fades out over the
 * last tenth of the range; setProgress stores the value and invalidates so onDraw repaints.
 */
package cn.galmevex.bbs.app.page.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WebViewProgressBar extends View {
    Paint paint = new Paint();
    private int progress;

    public WebViewProgressBar(Context context) {
        super(context);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();

        paint.setColor(0xFF00FF00);

        // setColor above also sets alpha to opaque, so alpha has to be set after it. From 90 on,
        // alpha drops 25 per point: 90 gives 250, 96 gives 100, 100 gives 0.
        if (progress < 90) {
            paint.setAlpha(0xFF);
        } else {
            int alpha = 2500 - progress * 25;
            paint.setAlpha(alpha);
        }
        // Width scales linearly: progress 50 on a 400 px wide view fills 0 to 200.
        canvas.drawRect(0, 0, (int) ((double) width * progress / 100D), height, paint);

        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
