/*
 * Scrolls vertically without ever taking touches away from its children. Interception always
 * declines, so children see each event first, and the view scrolls from the events they leave
 * unconsumed. Down and cancel events are also fed to the base handler to keep its gesture state
 * current.
 */
package cn.galmevex.bbs.app.Utils.UI.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

    public VerticalScrollview(Context context) {
        super(context);
    }

    public VerticalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts; down and cancel events are still passed to the scroll handling
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The base result is ignored and true is returned, so once a gesture reaches this view it
     * receives the rest of that gesture's events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
