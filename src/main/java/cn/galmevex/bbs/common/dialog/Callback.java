/*
 * Interface with one method that takes no arguments and returns nothing.
 */
package cn.galmevex.bbs.common.dialog;

public interface Callback {
    void onCallback();
}
