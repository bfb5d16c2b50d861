package cn.galmevex.bbs.app.notify.util;

import cn.galmevex.bbs.app.data.event.account.AccountEvent;

/**
 * An AccountEvent for a newly stored account, named by its text.
 */
public class ParamBuilder extends AccountEvent {
    public String text;

    /**
     * Returns this builder so calls can be chained.
     */
    public ParamBuilder setText(String text) {
        this.text = text;
        this.username = text;
        return this;
    }
}
