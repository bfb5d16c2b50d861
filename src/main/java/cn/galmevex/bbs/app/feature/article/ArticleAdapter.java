/*
 * Turns one Threads page into list rows and picks a view holder for each row. setThreads rebuilds
 * the rows together with the subject and liked counts that getItemViewType relies on, and
 * updateArticle later swaps single posts in place. Each holder gets the adapter and the
 * ArticleActions when it is bound, so it can read rows and call back to the screen.
 */
package cn.galmevex.bbs.app.feature.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.article.b.ArticleViewHolder;
import cn.galmevex.bbs.app.feature.article.b.BaseArticleViewHolder;
import cn.galmevex.bbs.app.feature.article.b.SubjectViewHolder;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Threads;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a thread. Page 1 starts with the subject row (null when the subject is deleted),
 * then the liked posts (page mode 1), then the replies; later pages hold only their floors.
 */
public class ArticleAdapter extends RecyclerView.Adapter<BaseArticleViewHolder> {
    private ArticleActions actions;
    /**
     * Position 0 may hold null when page 1's subject is missing, so readers of this list must
     * allow for it.
     */
    private List<Article> rows = new ArrayList<>();
    private boolean hasSubjectRow;
    private int likedCount;

    public ArticleAdapter(ArticleActions actions) {
        this.actions = actions;
    }

    /**
     * The articles must have been through RichTextParser.parseArticle.
     */
    public void setThreads(Threads threads) {
        // A copy, so removing the subject row below leaves threads.articles untouched.
        List<Article> articles = new ArrayList<>(threads.articles);
        rows.clear();
        // Only page 1 gets the subject and liked rows; on other pages likedArticles is ignored and
        // likedCount stays 0.
        hasSubjectRow = threads.pagination.pageCurrent == 1;
        likedCount = 0;
        if (hasSubjectRow) {
            // Example: page 1 with a subject, 3 liked posts and 9 replies gives 13 rows, with the
            // subject at 0, the liked posts at 1 to 3 and the replies from 4.
            rows.add(!articles.isEmpty() && articles.get(0).isSubject ? articles.remove(0) : null);
            likedCount = threads.likedArticles.size();
            rows.addAll(threads.likedArticles);
        }
        rows.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * Puts a post the server sent back (after a like) in place of every row of that post.
     */
    public void updateArticle(Article article) {
        for (int i = 0; i < rows.size(); i++) {
            // The null subject row is skipped; a post that is both liked and a floor appears
            // twice, and both of its rows are replaced.
            if (rows.get(i) != null && rows.get(i).id == article.id) {
                rows.set(i, article);
            }
        }
        notifyDataSetChanged();
    }

    public Article getArticle(int position) {
        return rows.get(position);
    }

    public int getPageMode() {
        return likedCount > 0 ? 1 : 0;
    }

    /**
     * The number of liked-post rows, which are also the header rows before floor 1.
     */
    public int getLikedCount() {
        return likedCount;
    }

    /**
     * No row stands above the subject, so floors are not shifted.
     */
    public boolean hasTopItem() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 0 for a subject, 1 for a missing subject, 2 for a liked post and 3 for a
        // floor; with likedCount 3, positions 1 to 3 are type 2.
        if (hasSubjectRow && position == 0) {
            return rows.get(0) == null ? 1 : 0;
        }
        return hasSubjectRow && position <= likedCount ? 2 : 3;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public BaseArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated in the activity's context, which the holders cast to BaseActivity.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 0 and 1 share the subject layout, and types 2 and 3 share the post layout.
        if (viewType == 0 || viewType == 1) {
            View view = inflater.inflate(R.layout.item_article_subject, parent, false);
            return new SubjectViewHolder(view);
        }
        return new ArticleViewHolder(inflater.inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseArticleViewHolder holder, int position) {
        holder.bind(position, this, actions);
    }
}
