/*
 * A ClickableSpan that carries a link string and, when tapped, hands the clicked view and that
 * string to its LinkClickListener, leaving navigation to the listener.
 */
package cn.galmevex.bbs.app.ui.richtext;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLinkSpan extends ClickableSpan {

    /**
     * Public and mutable. onClick reads it at click time, so a change after construction changes
     * what the listener receives.
     */
    public String text;
    private LinkClickListener listener;

    ClickableLinkSpan(String text, LinkClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onLinkClick(widget, text);
    }

    public interface LinkClickListener {
        void onLinkClick(View widget, String link);
    }
}
