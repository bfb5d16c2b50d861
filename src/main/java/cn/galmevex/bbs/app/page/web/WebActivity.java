/*
 * Hosts an in-app WebView that loads the URL from the "url" extra; start without a URL passes a
 * fixed mobile page. Page loading goes through a LoginWebViewClient and progress through a
 * ProgressWebChromeClient, both built on this activity. Back walks the WebView history before
 * closing, and the menu copies the current URL or opens it in another app. handleLoginUrl turns a
 * URL that carries username and access_token query parameters into a saved account and a
 * LoginEvent on the default EventBus.
 */
package cn.galmevex.bbs.app.page.web;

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
import android.webkit.WebView;
import android.widget.Toast;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.Utils.UI.ToolbarStyle;
import cn.galmevex.bbs.app.Utils.UI.ToolbarStyleFactory;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private WebView webView;
    WebViewProgressBar progressBar;

    public static void start(Context context) {
        start(context, "http://bbsreg.forumhub.example/mobile");
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Returns true only when both query parameters are present, and only then saves the account
     * and posts the event. Example: "...?username=a&access_token=b" saves "a" and returns true,
     * while a URL with only username returns false and saves nothing.
     */
    private boolean handleLoginUrl(String url) {
        Uri uri = Uri.parse(url);
        String username = uri.getQueryParameter("username");
        String access_token = uri.getQueryParameter("access_token");
        if (username != null && access_token != null) {
            App.getInstance().getAccountManager().saveAccount(username, access_token, -1);
            org.greenrobot.eventbus.EventBus.getDefault().post(new cn.galmevex.bbs.app.data.event.user.LoginEvent().setUsername(username));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The page runs with JavaScript enabled, which lint flags; the annotation silences that
     * warning.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Both colors are overwritten after the factory builds the style and before
        // applyToolbarStyle, so these resource colors replace whatever the factory chose.
        ToolbarStyle style = ToolbarStyleFactory.create(context, 4);
        style.statusBarColor = androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary);
        style.toolbarColor = androidx.core.content.ContextCompat.getColor(context, R.color.toolbarColor);
        applyToolbarStyle(style);
        toolbar.setTitle(R.string.web);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = (WebViewProgressBar) findViewById(R.id.progress_bar);
        String url = getIntent().getStringExtra("url");
        // With no "url" extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView; no other WebView method may be called on it after destroy.
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first steps back through the page history and finishes the
        // activity only when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Copies the page shown now, which may differ from the start URL after in-page
            // navigation.
            case R.id.action_copy:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("url from forumhub", webView.getUrl());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this, R.string.co_copied, Toast.LENGTH_SHORT).show();
                break;
            // Hands the current URL to whatever app handles ACTION_VIEW for it, such as a browser.
            case R.id.action_open:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webView.getUrl()));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
