package cn.galmevex.bbs.common.event.base;

/**
 * Event type every BaseFragment subscribes to, so that EventBus accepts each fragment's register.
 * Nothing posts it.
 */
public class BaseFragmentEvent {
}
