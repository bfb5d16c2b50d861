/*
 * Each test builds a post from server data or a fresh reply, parses it and shows it through
 * show(), then clicks its parts. Pictures open a viewer that pages and saves after the storage
 * permission is granted. Attachments queue a DownloadManager request once confirmed, and links and
 * mentions start the screens the router and profile choose.
 */
package cn.galmevex.bbs.app.ui.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.component.PermissionActivity;
import cn.galmevex.bbs.app.component.UriActivity;
import cn.galmevex.bbs.app.feature.picture.PictureActivity;
import cn.galmevex.bbs.app.feature.setting.RecommendActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.feature.vote.VoteActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Threads;

/**
 * A post as the thread screen shows it (parsed, then set on a RichContentView in a screen of the
 * app), and what its pictures, attachments and links open.
 */
public class PostContentTest extends ServerTestCase {
    /**
     * Parsing must come first because it fills post.richText, which the view then renders. The
     * view is added to the host's snack_view so it is attached to a live layout.
     */
    private RichContentView show(Article post) {
        BaseActivity host = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        RichTextParser.parseArticle(post);
        RichContentView view = new RichContentView(host);
        ((ViewGroup) host.findViewById(R.id.snack_view)).addView(view);
        view.setRichText(post.richText);
        return view;
    }

    /**
     * Posts a reply through the API and returns the stored article, so the content passes through
     * the server before it is parsed.
     */
    private static Article reply(String board, long id, String content) throws Exception {
        return ApiClient.executeSync(ApiClient.articleService().reply(board, id, "", content, false)).parseFirst(Article.class);
    }

    /**
     * Accepts whichever dialog was shown last.
     */
    private static void accept() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void picturesOpenInTheViewerThatSwipesAndSaves() throws Exception {
        loginAs("alice", "alice123");
        // The site root is the API address without its /api/ suffix; the pictures are served from
        // there.
        String site = api.replace("/api/", "");
        RichContentView post = show(reply("Picture", 2, "[img=" + site + "/adv/one.png][/img]\n[img=" + site + "/adv/two.png][/img]"));
        // Child 0 is the first picture, so the viewer opens at 1 of 2, and paging to item 1 shows
        // 2/2.
        post.getChildAt(0).performClick();
        PictureActivity viewer = startNext(PictureActivity.class);
        TextView title = viewer.findViewById(R.id.toolbar_title);
        assertEquals("1/2", title.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", title.getText().toString());

        View page = null;
        // Finds the page for the second picture by the image_url argument of its fragment.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getString("image_url").endsWith("two.png")) page = f.getView();
        }
        View picture = page.findViewById(R.id.image), progress = page.findViewById(R.id.progress);
        // The progress view is hidden once the picture has loaded.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Only a loaded picture offers saving on a long press.
        picture.performLongClick();
        accept();
        // The storage permission is asked for, and granted.
        PermissionActivity ask = startNext(PermissionActivity.class);
        // Answers the permission screen's request as granted.
        ask.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving finishes asynchronously, and the toast marks that it is done.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File folder = new File(Environment.getExternalStorageDirectory(), "BYR/Image");
        String[] saved = folder.list();
        // Exactly one file is written to the image folder, and the toast names its full path.
        assertEquals(1, saved.length);
        assertEquals("图片已经保存到" + folder + "/" + saved[0], ShadowToast.getTextOfLatestToast());
        assertTrue(saved[0].endsWith(".png"));
    }

    @Test
    public void anAttachmentDownloadsAfterConfirming() throws Exception {
        loginAs("alice", "alice123");
        Threads thread = ApiClient.executeSync(ApiClient.articleService().getThreads("Android", 4, 1)).parseFirst(Threads.class);
        String url = thread.articles.get(0).attachment.file.get(0).url;
        RichContentView post = show(thread.articles.get(0));
        // Granted up front, so the download goes ahead without the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Child 1 of this post is its attachment; clicking it asks for confirmation first.
        post.getChildAt(1).performClick();
        assertEquals("确认下载附件？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        accept();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The request address is the attachment url with the active account's token appended as
        // oauth_token.
        assertEquals(url + "?oauth_token=" + App.getInstance().getAccountManager().getActiveAccount().token,
                shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Download/ExampleApp/changelog.pdf"));
    }

    @Test
    public void linksGoThroughTheRouterAndMentionsOpenTheProfile() throws Exception {
        loginAs("alice", "alice123");
        RichContentView post = show(reply("Python", 1, "投票在这 https://bbs.forum.example/vote/view/1\n@bob 你也来"));
        Spanned text = (Spanned) ((TextView) post.findViewById(R.id.text)).getText();
        // The mention span covers the @ sign, the name and the trailing space, and opens the
        // profile with that uid.
        linkOver(text, "@bob ").onClick(post);
        Intent profile = nextStarted();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("uid"));

        linkOver(text, "https://bbs.forum.example/vote/view/1").onClick(post);
        // A forum link first starts UriActivity, which then starts the vote screen with vid taken
        // from the link.
        startNext(UriActivity.class);
        Intent vote = nextStarted();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(1, vote.getIntExtra("vid", 0));
    }

    /**
     * Returns the first clickable span whose covered text equals covered exactly; if none matches,
     * the test fails with an AssertionError.
     */
    private static ClickableSpan linkOver(Spanned text, String covered) {
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(covered)) return span;
        }
        throw new AssertionError("no link over " + covered);
    }
}
