/*
 * Empty event that makes NotifyService reset its poll delay to the shortest.
 */
package cn.galmevex.bbs.app.event.notify;

public class RefreshNotifyEvent {
}
