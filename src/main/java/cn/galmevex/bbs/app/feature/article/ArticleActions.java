/*
 * Callback from a thread's rows back to their screen, keyed by row position.
 */
package cn.galmevex.bbs.app.feature.article;

/**
 * Row actions of the thread screen; the view holders call it from a row's more button and like icon.
 */
public interface ArticleActions {
    void showMenu(int position);
}
