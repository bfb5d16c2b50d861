package cn.galmevex.bbs.app.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.board.BoardActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.app.feature.vote.VoteActivity;
import cn.galmevex.bbs.app.feature.vote.VoteListActivity;
import cn.galmevex.bbs.app.feature.web.WebActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class UriActivity extends BaseActivity {
  /**
   * Every pattern is used with matches(), so it must cover the whole URL; a trailing .*? accepts
   * any rest. The hosts are bbs, bbs6 and m. The patterns take any case, so the URL keeps its
   * own: board names and pages are passed on as the link gives them.
   */
  private static final Pattern byrUrlPattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example.*?", Pattern.CASE_INSENSITIVE);
  // onCreate has already dropped "#!", so "/#!default" arrives as "/default".
  private static final Pattern homePattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example(/?|/default)", Pattern.CASE_INSENSITIVE);
  private static final Pattern articlePattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/article/\\w+/\\d+", Pattern.CASE_INSENSITIVE);
  private static final Pattern boardPattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/board/\\w+.*?", Pattern.CASE_INSENSITIVE);
  /**
   * User links are accepted only on the m host.
   */
  private static final Pattern userPattern = Pattern.compile(
      "https?://m\\.forum\\.example/user/query/\\w+", Pattern.CASE_INSENSITIVE
  );
  private static final Pattern votePattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/vote.*?", Pattern.CASE_INSENSITIVE);
  private static final Pattern voteViewPattern =
      Pattern.compile("https?://(bbs6?|m)\\.forum\\.example/vote/view/\\d+", Pattern.CASE_INSENSITIVE);

  public static void start(Context context, String url) {
    if (context != null && !TextUtils.isEmpty(url)) {
      Intent intent = new Intent(context, UriActivity.class);
      intent.putExtra("url", url);
      context.startActivity(intent);
    }
  }

  /**
   * Expects the URL from onCreate, without "#!". Path segments follow the patterns: for
   * /article/python/123, segment 1 is the board and segment 2 the id.
   */
  private void routeUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // An id too long for long or int throws NumberFormatException, and then nothing is opened.
    try {
      Uri uri = Uri.parse(url);
      if (articlePattern.matcher(url).matches()) {
        String board = uri.getPathSegments().get(1);
        String threadId = uri.getPathSegments().get(2);
        ArticleActivity.start(activity, board, Long.parseLong(threadId, 10));
      } else if (boardPattern.matcher(url).matches()) {
        String board = uri.getPathSegments().get(1);
        BoardActivity.start(activity, board);
      } else if (userPattern.matcher(url).matches()) {
        String uid = uri.getPathSegments().get(2);
        UserActivity.startWithUid(activity, uid);
      } else if (voteViewPattern.matcher(url).matches()) {
        // A single vote is checked before the more general vote list pattern
        String identifier = uri.getPathSegments().get(2);
        VoteActivity.startWithId(activity, Integer.parseInt(identifier, 10));
      } else if (votePattern.matcher(url).matches()) {
        VoteListActivity.start(activity);
      } else if (homePattern.matcher(url).matches()) {
        MainActivity.startWithoutSplash(activity);
      } else {
        WebActivity.startWithUrl(activity, url);
      }
    } catch (NumberFormatException ignored) {
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = getIntent().getStringExtra("url");
    if (url == null) {
      Uri uri = getIntent().getData();
      url = (uri == null ? null : uri.toString());
    }
    if (TextUtils.isEmpty(url)) {
      showToast("这个图没有链接噢～");
      finish();
      return;
    }
    String siteUrl = url.replace("#!", "");
    if (byrUrlPattern.matcher(siteUrl).matches()) {
      MobclickAgent.onEvent(this, "click_byr_url");
      routeUrl(siteUrl);
    } else {
      MobclickAgent.onEvent(this, "click_out_url");
      WebActivity.startWithUrl(activity, url);
    }
    // Always finishes, since this activity only forwards to another screen.
    finish();
  }
}
