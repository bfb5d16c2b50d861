package cn.galmevex.bbs.common.event.base;

/**
 * Event type every BaseActivity subscribes to, so that EventBus accepts each activity's register.
 * Nothing posts it.
 */
public class BaseActivityEvent {
}
