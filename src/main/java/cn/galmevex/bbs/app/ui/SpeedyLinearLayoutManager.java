/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller at its own speed,
 * taken from millisPerInch and the screen density, while the scroller asks the manager's own
 * computeScrollVectorForPosition for the direction to move.
 */
package cn.galmevex.bbs.app.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds to scroll one inch of screen; a higher value gives a slower smooth scroll.
     */
    private float millisPerInch = 75f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            /**
             *  Calculates the scroller's speed.
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is 75 / 480, about 0.156 ms per pixel,
                // so a 1000 pixel scroll takes roughly 156 ms.
                return millisPerInch / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing manager so the scroller moves toward the target along
                // the manager's orientation.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
