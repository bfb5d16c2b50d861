/*
 * Builds and shows the share dialog for the current article, using the activity's pagination and
 * article state. The analytics event is logged first, and nothing more happens until a page's
 * pagination is known. The description is the article body flattened to one line with BBCode
 * stripped. It is then cut to 100 characters or, when under 20, followed by a line naming the
 * board's description. The copy action reports back through a short message.
 */
package cn.galmevex.bbs.app.feature.article.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.ui.dialog.ShareDialog;
import cn.galmevex.bbs.common.util.PostFormatter;

import com.umeng.analytics.MobclickAgent;

public class ShareController {
    private App app;

    private ArticleActivity activity;
    private ArticleInfo articleInfo;
    private PaginationController paginationController;

    /**
     * Both state objects are read from the activity once, so the activity must create them before
     * building this.
     */
    public ShareController(ArticleActivity activity) {
        this.activity = activity;
        app = App.getInstance();
        paginationController = activity.getPageState();
        articleInfo = activity.getArticleState();
    }

    private void onCopied() {
        activity.showMessage("复制成功");
    }

    public void share() {
        MobclickAgent.onEvent(app, "open_share_dialog");

        // Checked before the content is read, and the content stays null until setArticle runs.
        if (!paginationController.hasPagination()) {
            return;
        }

        String url = articleInfo.getUrl();
        String shareTitle = articleInfo.getTitle();

        String content = articleInfo.getContent().trim().replace("\n", " ");
        content = PostFormatter.stripBbCode(content);
        // A 150-character body keeps its first 100; a 12-character body gets the board line
        // appended; a 50-character body stays as it is.
        if (content.length() > 100) {
            content = content.substring(0, 100);
        } else if (content.length() < 20) {
            content += "\n来自：" + "[" + app.getBoardConfig().getBoardDescription(articleInfo.getBoard()) + "]";
        }

        Bitmap smallThumbnail = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_share);

        new ShareDialog(activity)
                .setUrl(url)
                .setShareTitle(shareTitle)
                .setDescription(content)
                .setThumbnail(smallThumbnail)
                .setOnCopyListener(() -> onCopied())
                .show();
    }
}
