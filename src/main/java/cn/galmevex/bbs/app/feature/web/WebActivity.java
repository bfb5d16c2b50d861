/*
 * Shows one web page inside the app and turns a redirect to the callback address into a signed-in
 * account. The page comes from the "url" extra that startWithUrl puts on the intent.
 * LoginRedirectClient checks each navigation. When the callback address is reached from a page on
 * the same host, loginFromCallback reads username and access_token from its query, stores the
 * account and posts an AccountAddedEvent, and then the activity finishes. ProgressChromeClient
 * passes load progress to the WebViewProgressBar and the page title to the toolbar. The back key
 * steps back through the WebView history before it leaves the activity.
 */
package cn.galmevex.bbs.app.feature.web;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.notify.util.AccountAddedEvent;

import org.greenrobot.eventbus.EventBus;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private WebViewProgressBar progressBar;

    /**
     * Opens the fixed default address.
     */
    public static void start(Context context) {
        startWithUrl(context, "http://register.forum.example/mobile");
    }

    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Returns false without touching any account when either query parameter is missing. For
     * example, "…/callback?username=a" with no access_token fails, and the caller then shows the
     * failure message.
     */
    private boolean loginFromCallback(String callbackUrl) {
        Uri uri = Uri.parse(callbackUrl);
        String username = uri.getQueryParameter("username");
        String accessToken = uri.getQueryParameter("access_token");
        if (username == null || accessToken == null)
            return false;

        App.getInstance().getAccountManager().addOrUpdateAccount(username, accessToken, -1);
        // Subscribers get the new username as the event text.
        EventBus.getDefault().post(new AccountAddedEvent().setText(username));
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initViews();
        // The loading text stays until ProgressChromeClient.onReceivedTitle replaces it with the
        // page title.
        toolbar.setTitle(R.string.loading);

        webView = (WebView) findViewById(R.id.webView);
        // Both clients are set before loadUrl, so the first navigation is already watched and
        // reports progress.
        webView.setWebViewClient(new LoginRedirectClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        progressBar = (WebViewProgressBar) findViewById(R.id.progressBar);
        String url = getIntent().getStringExtra("url");
        // With no "url" extra nothing is loaded, and the blank page keeps the loading title.
        if (url == null)
            return;

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it goes to the previous page while there is history and
        // closes the activity on the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // getUrl is the page currently shown, which may differ from the address the
                // activity was started with.
                cm.setPrimaryClip(ClipData.newPlainText("url from forum", webView.getUrl()));
                Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                break;
            case R.id.open:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webView.getUrl()));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 0 || newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            toolbar.setTitle(title);
        }
    }

    private class LoginRedirectClient extends WebViewClient {

        /**
         * matches() must fit the whole string, so username has to be the first query parameter
         * right after "callback?". view.getUrl() is the page being left; String.valueOf turns a
         * null into "null", which fails the host check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the registration page itself hands over an account; another page that leads to
            // the callback address is loaded as any page.
            if (url.matches("http://register\\.forum\\.example/mobile/callback\\?username=.*?")
                    && String.valueOf(view.getUrl()).startsWith("http://register.forum.example/")) {
                if (loginFromCallback(url))
                    finish();
                else
                    showMessage("注册失败！");
                // Returning true keeps the WebView from loading the callback address whether or
                // not the login worked. Any other address returns false and loads normally.
                return true;
            }
            return false;
        }
    }
}
