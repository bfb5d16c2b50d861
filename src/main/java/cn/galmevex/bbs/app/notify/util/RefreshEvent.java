/*
 * Empty class used as an event; its type alone carries the meaning.
 */
package cn.galmevex.bbs.app.notify.util;

public class RefreshEvent {
}
