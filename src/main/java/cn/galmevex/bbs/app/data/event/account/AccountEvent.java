/*
 * Carries the username of a stored account to the event's subscribers.
 */
package cn.galmevex.bbs.app.data.event.account;

/**
 * Posted when an account has been stored. LoginActivity makes the account named by username
 * active, unless it was opened to add an account.
 */
public class AccountEvent {
    public String username;
}
