/*
 * Event for a newly stored account whose text is also the username that AccountEvent subscribers
 * read.
 */
package cn.galmevex.bbs.app.notify.util;

import cn.galmevex.bbs.app.data.event.account.AccountEvent;

/**
 * An AccountEvent for a newly stored account, named by its text.
 */
public class AccountAddedEvent extends AccountEvent {
    public String text;

    /**
     * Returns this event so calls can be chained.
     */
    public AccountAddedEvent setText(String text) {
        this.text = text;
        this.username = text;
        return this;
    }
}
