/*
 * Receives a URL from the url extra or from the intent data, forwards it, then finishes itself. A
 * literal "#!" is removed first. A URL on the site is counted with one analytics event and handed
 * to route, which tries the patterns in turn and opens the matching native screen. Any other URL,
 * or a site URL that no pattern fits, opens in WebActivity.
 */
package cn.galmevex.bbs.app.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.galmevex.bbs.app.ArticlePage.ArticleActivity;
import cn.galmevex.bbs.app.BoardPage.BoardActivity;
import cn.galmevex.bbs.app.VotePage.VoteActivity;
import cn.galmevex.bbs.app.VotePage.VoteListActivity;
import cn.galmevex.bbs.app.page.main.MainActivity;
import cn.galmevex.bbs.app.page.user.UserActivity;
import cn.galmevex.bbs.app.page.web.WebActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class UriActivity extends BaseActivity {

    /**
     * With matches() the lazy .*? still has to run to the end. Any bbs, bbs6 or m host counts as
     * the site. The patterns take any case, so the URL keeps its own.
     */
    private static final Pattern siteUrlPattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example.*?", Pattern.CASE_INSENSITIVE);
    private static final Pattern homePattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example(/?|/default)", Pattern.CASE_INSENSITIVE);
    private static final Pattern articlePattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/article/\\w+/\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern boardPattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/board/\\w+", Pattern.CASE_INSENSITIVE);
    private static final Pattern userPattern = Pattern.compile("https?://m\\.forum\\.example/user/query/\\w+", Pattern.CASE_INSENSITIVE);
    private static final Pattern voteListPattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/vote", Pattern.CASE_INSENSITIVE);
    private static final Pattern votePattern = Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/vote/view/\\w+", Pattern.CASE_INSENSITIVE);

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, UriActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private String url;

    /**
     * Each pattern must match the whole URL, so a board path with ?p=2 or a trailing slash fails
     * boardPattern and goes to WebActivity. Segment indexes follow the patterns: /article/Test/123
     * gives the segments article, Test and 123, which means board Test and article 123.
     */
    private void route() {
        Uri uri = Uri.parse(url);
        if (articlePattern.matcher(url).matches()) {
            String boardName = uri.getPathSegments().get(1);
            String articleId = uri.getPathSegments().get(2);
            ArticleActivity.start2(context, boardName, Long.parseLong(articleId));
        } else if (boardPattern.matcher(url).matches()) {
            String boardName = uri.getPathSegments().get(1);
            BoardActivity.start(context, boardName);
        } else if (userPattern.matcher(url).matches()) {
            // For /user/query/{id} the id is segment 2, and this pattern accepts only the m host.
            String userId = uri.getPathSegments().get(2);
            UserActivity.start(context, userId);
        } else if (voteListPattern.matcher(url).matches()) {
            VoteListActivity.start(context);
        } else if (votePattern.matcher(url).matches()) {
            String voteId = uri.getPathSegments().get(2);
            VoteActivity.startById(context, Integer.parseInt(voteId));
        } else if (homePattern.matcher(url).matches()) {
            MainActivity.startSkippingSplash(context);
        } else {
            WebActivity.start(context, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (url == null) {
            url = getIntent().getData().toString();
        }
        // "#!" is dropped, so "/#!default" arrives as "/default".
        url = url.replace("#!", "");
        if (siteUrlPattern.matcher(url).matches()) {
            MobclickAgent.onEvent(this, "click_byr_url");
            route();
        } else {
            MobclickAgent.onEvent(this, "click_out_url");
            WebActivity.start(context, url);
        }
        // Runs on every path, so this activity never stays open after forwarding.
        finish();
    }
}
