/*
 * Draws a plain green bar from the left edge whose width follows a 0–100 progress value, and fades
 * it out as loading nears the end. setProgress stores the value and calls invalidate, so onDraw
 * repaints with the new width.
 */
package cn.galmevex.bbs.app.feature.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        paint.setColor(Color.GREEN);
        if (progress < 90) {
            paint.setAlpha(255);
        } else {
            // Alpha falls linearly from 250 at 90 to 125 at 95 and to 0 at 100.
            paint.setAlpha(2500 - progress * 25);
        }
        // For example, width 400 at progress 30 fills 400 × 30 / 100 = 120 pixels.
        canvas.drawRect(0, 0, (int) ((double) width * progress / 100.0), height, paint);

        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
