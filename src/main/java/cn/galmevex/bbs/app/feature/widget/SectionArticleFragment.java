/*
 * Lists articles from the widget API: the recommended list when no section name is given, or one
 * section's top list. onCreateView inflates a layout themed by the "index" argument, sets up the
 * list and its adapter, and enqueues the request. ArticleLoadCallback strips BB code from each
 * article, stores the result in the shared widget field and refreshes the adapter, which reads
 * that field for its count and its rows. reload either sends the same request again or scrolls
 * back to the top. The host activity must be a WidgetActivity, because the fragment expands that
 * activity's app bar.
 */
package cn.galmevex.bbs.app.feature.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseFragment;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.ui.color.ThemeHelper;
import cn.galmevex.bbs.common.util.PostFormatter;
import cn.galmevex.bbs.common.views.RecyclerViewEmptySupport;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.File;
import cn.galmevex.bbs.net.model.Widget;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Request;

public class SectionArticleFragment extends BaseFragment {
    private String accessToken;

    private Request request;
    private ArticleLoadCallback loadCallback;
    private Widget widget;

    private LinearLayoutManager layoutManager;
    private AppBarLayout appBarLayout;
    private RecyclerViewEmptySupport recyclerView;
    private ArticleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The token is read once here and later added to every image URL. An active account must
        // exist at this point.
        accessToken = App.getInstance().getAccountManager().getActiveAccount().token;

        String sectionName = null;
        // Index 4 applies when there are no arguments, as for the recommended tab. It matches
        // WidgetActivity.switchSection, which uses position + 4, so pager position 0 maps to theme
        // 4.
        int index = 4;
        Bundle args = getArguments();
        if (args != null) {
            sectionName = args.getString("section_name");
            index = args.getInt("index");
        }

        // The cast throws if the fragment is hosted by any other activity.
        appBarLayout = ((WidgetActivity) getActivity()).getAppBarLayout();
        // The inflater is cloned with the themed context, so the layout takes that theme's
        // attributes instead of the activity's.
        Context themeContext = new ContextThemeWrapper(getActivity(), ThemeHelper.getThemeStyle(index));
        View rootView = inflater
                .cloneInContext(themeContext)
                .inflate(R.layout.activity_widget_fragment, container, false);
        initViews(rootView, ThemeHelper.getThemeColors(themeContext.getTheme()));

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ArticleAdapter();
        recyclerView.setAdapter(adapter);
        // When scrolling comes to rest with the first row fully visible, the app bar expands again
        // so the collapsed toolbar comes back.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    return;
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0)
                    return;
                appBarLayout.setExpanded(true, true);
            }
        });

        recyclerView.setEmptyView(rootView.findViewById(R.id.empty));

        // The request is kept so that reload can send it again with the same callback.
        request = sectionName == null
                ? ApiClient.getWidgetApi().getRecommended()
                : ApiClient.getWidgetApi().getSectionTop(sectionName);
        loadCallback = new ArticleLoadCallback();
        ApiClient.enqueue(request, loadCallback);

        return rootView;
    }

    /**
     * Fetches again when nothing has loaded yet or the list is already at the top. Otherwise it
     * only scrolls up, so reselecting the tab once more at the top refreshes it. The empty view is
     * hidden while the request runs.
     */
    public void reload() {
        if (widget == null || widget.articles.size() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            // initial load, or can not scroll up
            recyclerView.hideEmptyView();
            ApiClient.enqueue(request, loadCallback);
            return;
        }
        recyclerView.smoothScrollToPosition(0);
    }

    private class ArticleLoadCallback implements ApiClient.ApiCallback {

        @Override
        public void onFailure(ApiException error) {
            showError(error);
        }

        @Override
        public void onSuccess(BYRResult result) {
            // An unparsable result leaves the previous list in place.
            Widget widget = result.parseFirst(Widget.class);
            if (widget == null)
                return;

            App.getInstance().getBoardConfig().fillArticleBoardInfo(widget.articles);
            for (Article article : widget.articles) {
                // Articles without content are skipped, so stripBbCode is never given null.
                if (article.content == null)
                    continue;
                article.content = PostFormatter.stripBbCode(article.content);
            }

            // The field is replaced only after every article is processed. The adapter is then
            // notified so getItemCount reads the new size.
            SectionArticleFragment.this.widget = widget;
            adapter.notifyDataSetChanged();

            recyclerView.clearAnimation();
            // Lets the empty view show again after reload hid it.
            recyclerView.showEmptyView();
        }
    }

    private class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {

        /**
         * Returns the first attachment whose name ends in an image extension, with the extension
         * matched case-insensitively. The whole name must match, so "a.JPG" qualifies but
         * "a.jpg.txt" does not. An article without attachments gives null.
         */
        private String findImageUrl(Article article) {
            if (article.attachment == null)
                return null;
            for (File file : article.attachment.file) {
                if (file.name.matches(".*?\\.(?i)(gif|bmp|jpg|jpeg|png)")) {
                    return file.url;
                }
            }
            return null;
        }

        private void openArticle(Article article, View view) {
            ArticleActivity.start(SectionArticleFragment.this.getContext(), article.boardName, article.groupId);
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(final ArticleViewHolder holder, final int position) {
            bindArticle(holder, position);
        }

        @Override
        public int getItemCount() {
            // The list is empty until the first successful load.
            return widget == null ? 0 : widget.articles.size();
        }

        @SuppressLint("SetTextI18n")
        public void bindArticle(final ArticleViewHolder holder, final int position) {
            final Article article = widget.articles.get(position);
            // Holders are reused, so the click target is set again on every bind to open the
            // article now in that row.
            holder.rootView.setOnClickListener(view -> openArticle(article, view));

            holder.topPostLabel.setText(article.boardNameShort);

            // An article without a user shows a deleted-post label instead of an id.
            if (article.user == null)
                holder.userIdText.setText("原帖已删除");
            else
                holder.userIdText.setText(article.user.id);

            holder.titleText.setText(article.title);

            String imgUrl = findImageUrl(article);
            if (imgUrl != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Every "/api/" in the URL becomes "/open/", then "/small" and the token are
                // appended. For example, "h/api/f/1" becomes "h/open/f/1/small?&oauth_token=T".
                imgUrl = imgUrl.replaceAll("/api/", "/open/") + "/small"
                        + "?&oauth_token=" + accessToken;
                com.bumptech.glide.Glide.with(SectionArticleFragment.this.getContext())
                        .load(imgUrl)
                        .apply(new RequestOptions().placeholder(R.color.grey_light))
                        .into(holder.imageView);
            } else {
                // Visibility is set on both branches, so a reused holder never keeps an earlier
                // article's image showing.
                holder.imageView.setVisibility(View.GONE);
            }

            holder.contentText.setText(article.content);

            holder.avatarImage.setImageResource(ThemeHelper.getPrimaryColor(article.boardColor));
        }

        public ArticleViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_widget_list_item, parent, false);
            return new ArticleViewHolder(view);
        }

        /**
         * Looks up the row's views once per holder, so binding does no view searches.
         */
        class ArticleViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView topPostLabel;
            TextView userIdText;
            TextView titleText;
            ImageView imageView;
            TextView contentText;
            CircleImageView avatarImage;

            public ArticleViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                topPostLabel = rootView.findViewById(R.id.topPost);
                userIdText = rootView.findViewById(R.id.userid);
                titleText = rootView.findViewById(R.id.title);
                imageView = rootView.findViewById(R.id.image);
                contentText = rootView.findViewById(R.id.content);
                avatarImage = rootView.findViewById(R.id.circle);
            }
        }
    }
}
