/*
 * Opens a page outside the forum through UriActivity, which hands it on to WebActivity. It checks
 * that the copy and open menu items copy the page's address to the clipboard and pass it to a VIEW
 * intent, and that a callback link on such a page adds no account.
 */
package cn.galmevex.bbs.app.feature.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.component.UriActivity;

public class WebActivityTest extends ServerTestCase {
    @Test
    public void aPageOutsideTheForumCopiesAndOpensItsUrl() {
        String url = "https://www.example.org/news";
        // A link in a post, as UriActivity.start hands it on.
        Robolectric.buildActivity(UriActivity.class, new Intent().putExtra("url", url)).setup();
        WebActivity page = startNext(WebActivity.class);

        shadowOf(page).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows the copy_success toast.
        assertEquals(page.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        shadowOf(page).clickMenuItem(R.id.open);
        // Open hands the same address to another app through a plain VIEW intent.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void onlyTheRegistrationPageHandsOverAnAccount() {
        Robolectric.buildActivity(UriActivity.class, new Intent().putExtra("url", "https://www.example.org/news")).setup();
        WebView view = startNext(WebActivity.class).findViewById(R.id.webView);
        // The loaded page is not the registration page, so a callback carrying a username and
        // token must not be intercepted. The client returns false and the account list stays
        // empty.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "http://register.forum.example/mobile/callback?username=mallory&access_token=abc"));
        assertTrue(App.getInstance().getAccountManager().getAccounts().isEmpty());
    }
}
