/*
 * Shared base for thread rows. It takes the activity from the item view's context, resolves the
 * three user id colors once per holder, and declares bind, which each row type implements with the
 * adapter and actions it is given.
 */
package cn.galmevex.bbs.app.feature.article.b;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.article.ArticleActions;
import cn.galmevex.bbs.app.feature.article.ArticleAdapter;

public abstract class BaseArticleViewHolder extends RecyclerView.ViewHolder {
    protected BaseActivity activity;

    private int maleColor;
    private int femaleColor;
    private int unknownColor;

    BaseArticleViewHolder(View itemView) {
        super(itemView);

        // The item view must be inflated with a BaseActivity context; otherwise this cast throws
        // ClassCastException.
        activity = (BaseActivity) itemView.getContext();

        maleColor = ContextCompat.getColor(activity, R.color.userIdMale);
        femaleColor = ContextCompat.getColor(activity, R.color.userIdFemale);
        unknownColor = ContextCompat.getColor(activity, R.color.userIdUnknown);
    }

    /**
     * "m" and "f" pick their colors, while null, empty or any other value falls through to the
     * unknown color.
     */
    protected int genderColor(String gender) {
        if (gender == null) {
            gender = "";
        }

        switch (gender) {
            case "m":
                return maleColor;
            case "f":
                return femaleColor;
            default:
                return unknownColor;
        }
    }

    public abstract void bind(int position, ArticleAdapter adapter, ArticleActions actions);
}
