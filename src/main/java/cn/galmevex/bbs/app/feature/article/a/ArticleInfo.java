/*
 * Holds the state of the article being viewed. The board and id are fixed at construction, while
 * the title, content and collect flag are filled in later. setArticle must run before the title,
 * reply-title or content getters are used, because those fields start out null. Changing the
 * collect flag invalidates the activity's options menu, and updateCollectIcon picks the collected
 * or uncollected icon for the collect item from that flag.
 */
package cn.galmevex.bbs.app.feature.article.a;

import android.view.Menu;
import android.view.MenuItem;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.net.model.Article;

public class ArticleInfo {
    private long id;
    private String board;

    private String title;
    private String content;
    private boolean collected = false;

    private ArticleActivity activity;

    public ArticleInfo(ArticleActivity activity, String board, long id) {
        this.activity = activity;
        this.board = board;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Both branches look up the same item and only the icon differs, so the menu must contain the
     * collect item.
     */
    public void updateCollectIcon(Menu menu) {
        MenuItem item;
        int icon;
        if (collected) {
            item = menu.findItem(R.id.ic_collect);
            icon = R.mipmap.toolbar_collected;
        } else {
            item = menu.findItem(R.id.ic_collect);
            icon = R.mipmap.toolbar_collect;
        }
        item.setIcon(icon);
    }

    public void setArticle(Article article) {
        title = article.title;

        content = article.content;
        // A null content becomes empty, so the share path can call trim and replace on it.
        if (content == null) {
            content = "";
        }
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
        activity.invalidateOptionsMenu();
    }

    public String getBoard() {
        return board;
    }

    String getTitle() {
        return title;
    }

    /**
     * Adds the reply prefix only once: "Hello" becomes "Re: Hello", while "Re: Hello" is returned
     * unchanged.
     */
    public String getReplyTitle() {
        if (!title.startsWith("Re: ")) {
            return "Re: " + title;
        } else {
            return title;
        }
    }

    String getContent() {
        return content;
    }

    public boolean isWhisper() {
        return board.equals("IWhisper");
    }

    String getUrl() {
        return "https://forum.example/article/" + board + "/" + id;
    }

    public boolean isCollected() {
        return collected;
    }
}
