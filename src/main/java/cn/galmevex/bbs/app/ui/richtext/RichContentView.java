/*
 * Displays a RichText as a vertical stack of child views built by RichTextRenderer, using the
 * richtext_content and richtext_image layouts for the text and image pieces.
 */
package cn.galmevex.bbs.app.ui.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.net.model.RichText;

public class RichContentView extends LinearLayout {


    public RichContentView(Context context) {
        super(context);
        setVerticalLayout();
    }

    public RichContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalLayout();
    }

    public RichContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalLayout();
    }

    private void setVerticalLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Clears and rebuilds only when the text is non-null and the view's context is a BaseActivity,
     * which the renderer needs. Otherwise the previous children stay on screen.
     */
    public void setRichText(RichText richText) {
        if (richText != null && getContext() instanceof BaseActivity) {
            removeAllViews();
            RichTextRenderer.fillLayout((BaseActivity) getContext(), richText, this, R.layout.richtext_content, R.layout.richtext_image);
        }
    }
}
