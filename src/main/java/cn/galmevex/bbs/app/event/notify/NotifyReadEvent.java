/*
 * Empty class used as an event; its type alone carries the meaning.
 */
package cn.galmevex.bbs.app.event.notify;

public class NotifyReadEvent {
}
