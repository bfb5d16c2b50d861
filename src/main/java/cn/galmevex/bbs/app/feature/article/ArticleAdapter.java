package cn.galmevex.bbs.app.feature.article;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.feature.article.b.BaseArticleViewHolder;
import cn.galmevex.bbs.net.model.Article;

public class ArticleAdapter extends RecyclerView.Adapter<BaseArticleViewHolder> {
    public Article getArticle(int position) { return null; }
    public int getPageMode() { return 0; }
    public int getArticleCount() { return 0; }
    public boolean hasTopItem() { return false; }
    @Override public int getItemCount() { return 0; }
    @Override public BaseArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(BaseArticleViewHolder holder, int position) { }
}
