package cn.galmevex.bbs.app.feature.article;

import android.content.Context;

import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.article.a.ArticleInfo;
import cn.galmevex.bbs.app.feature.article.a.PaginationController;

public class ArticleActivity extends BaseActivity {
    public static void start(Context context, String board, long id) { }
    public static void startAtPosition(Context context, String board, long groupId, int position) { }
    public void loadPage(int page) { }
    public PaginationController getPageState() { return null; }
    public ArticleInfo getArticleState() { return null; }
}
