/*
 * Lays out its visible children as a stack pinned to the bottom edge and treats taps on the empty
 * area above them as a dismiss request. onMeasure and onLayout both sum the children's heights.
 * onLayout stores the top of the stack in sheetTop, and onTouchEvent compares each tap against it.
 */
package cn.galmevex.bbs.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Root of a bottom sheet: its children are stacked at the bottom, full width, and a tap on the
 * space above them reports the sheet as dismissed.
 */
public class ResolverDrawerLayout extends ViewGroup {
    private OnDismissedListener onDismissedListener;
    private int sheetTop;
    /**
     * True while a gesture that began above the sheet is still in progress.
     */
    private boolean tapOutside;

    public ResolverDrawerLayout(Context context) {
        super(context);
    }

    public ResolverDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDismissedListener(OnDismissedListener listener) {
        onDismissedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int sheetHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Passing sheetHeight as used space lets each child take only the height left after
            // the children above it.
            child.measure(childWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, sheetHeight, child.getLayoutParams().height));
            sheetHeight += child.getMeasuredHeight();
        }
        // Under an exact height spec the layout takes the parent's full height, which leaves
        // tappable room above the sheet.
        setMeasuredDimension(width, resolveSize(sheetHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int sheetHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) sheetHeight += child.getMeasuredHeight();
        }
        // Example: height 1000 with children of 300 and 200 gives sheetTop 500, placing the
        // children at 500 and 800; children taller than the layout start at 0.
        sheetTop = Math.max(0, (b - t) - sheetHeight);
        int y = sheetTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(0, y, child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press on the sheet means this view receives none of that
                // gesture's later events.
                tapOutside = event.getY() < sheetTop;
                return tapOutside;
            case MotionEvent.ACTION_UP:
                // Dismisses only when both the press and the release are above the sheet, so a
                // drag that ends on the sheet does not dismiss.
                if (tapOutside && event.getY() < sheetTop && onDismissedListener != null) {
                    onDismissedListener.onDismissed();
                }
                tapOutside = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapOutside = false;
                return true;
        }
        return tapOutside;
    }

    public interface OnDismissedListener {
        void onDismissed();
    }
}
