/*
 * Builds forum API requests and runs them off the main thread, answering on the main thread. Each
 * service class turns its arguments into an OkHttp Request through get or post, which prefix the
 * API root. Nothing is sent until enqueue, a batch's enqueue or executeSync hands the request to
 * call. call adds the token, runs the request and turns the body into JSON or an ApiException,
 * while run loops over a batch on OkHttp's executor and posts the outcome through handler. token
 * and handler are static, so every request in the process shares them.
 */
package cn.galmevex.bbs.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The forum API. A service method only builds an okhttp3.Request, which can be run any number of
 * times: enqueue runs it on OkHttp's threads and calls back on the main thread, executeSync runs
 * it on the calling thread. An instance is a batch: its requests run in order and answer one
 * BYRResult, read with parseAt(i).
 */
public class ApiClient {
    /**
     * The API root; the Java system property "bbs.api" replaces it (e.g. with a local server).
     */
    private static final String API_ROOT = "http://bbs.forum.example/api/";

    /**
     * One client for all requests, whose dispatcher executor also runs the batches.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Main-thread handler for callbacks; run creates one on the main looper if init was never
     * called.
     */
    private static Handler handler;
    /**
     * Null until setToken is called, and requests go out without it until then.
     */
    private static String token;

    /**
     * This batch's requests, in the order with added them.
     */
    private final List<Request> requests = new ArrayList<>();

    public static void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * From now on every request carries the token as its oauth_token query parameter.
     */
    public static void setToken(String token) {
        // call reads this field each time a request starts, so the change also reaches batches
        // that are already running.
        ApiClient.token = token;
    }

    /**
     * A new, empty batch.
     */
    public static ApiClient getInstance() {
        return new ApiClient();
    }

    public ApiClient with(Request request) {
        // Only stores the request; nothing runs until enqueue.
        requests.add(request);
        return this;
    }

    public void enqueue(ApiCallback callback) {
        // A copy, so with calls made after enqueue do not change the running batch.
        run(new ArrayList<>(requests), callback);
    }

    /**
     * Password login; the answer is an Account with the token and its lifetime in seconds.
     */
    public Request login(Context context, String username, String password) {
        // Only builds the request; pass it to with or enqueue to send it.
        return post("oauth2/token", "username", username, "password", password);
    }

    public static void enqueue(Request request, ApiCallback callback) {
        // Runs as a batch of one request.
        run(Collections.singletonList(request), callback);
    }

    public static BYRResult executeSync(Request request) throws ApiException {
        // Runs on the calling thread, which must not be the main thread because Android forbids
        // network access there; a failure is thrown instead of being passed to a callback.
        return new BYRResult(Collections.singletonList(call(request)));
    }

    private static void run(List<Request> batch, ApiCallback callback) {
        // The requests run one after another in a single executor task, so each starts only after
        // the previous answer.
        client.dispatcher().executorService().execute(() -> {
            List<JsonElement> payloads = new ArrayList<>();
            ApiException error = null;
            try {
                // The first failure ends the loop: later requests are not sent, and the answers
                // gathered so far are dropped.
                for (Request request : batch) payloads.add(call(request));
            } catch (ApiException e) {
                error = e;
            }
            // Copied into an effectively final local so the posted lambda can read it.
            ApiException failure = error;
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // Exactly one callback method runs per batch, and it runs on the main thread.
                if (failure != null) callback.onFailure(failure);
                else callback.onSuccess(new BYRResult(payloads));
            });
        });
    }

    private static JsonElement call(Request request) throws ApiException {
        if (token != null) {
            // setQueryParameter replaces any oauth_token already in the URL instead of adding a
            // second one.
            HttpUrl url = request.url().newBuilder().setQueryParameter("oauth_token", token).build();
            request = request.newBuilder().url(url).build();
        }
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            // An empty body becomes JsonNull, so a successful empty answer still reaches the
            // caller.
            JsonElement json = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            if (response.isSuccessful()) return json;
            // An error body that is empty, not an object, or missing code or msg throws
            // IllegalStateException or NullPointerException here, which is reported as a bad
            // response below.
            JsonObject error = json.getAsJsonObject();
            throw new ApiException(error.get("code").getAsInt(), error.get("msg").getAsString());
        } catch (IOException e) {
            throw new ApiException(ApiException.NETWORK_ERROR, "网络连接失败，请检查网络设置");
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new ApiException(ApiException.BAD_RESPONSE, "服务器返回了无法识别的数据");
        }
    }

    private static HttpUrl.Builder url(String path) {
        // The bbs.api system property, when set, replaces the root; path is appended with no
        // separator, relying on the root's trailing slash, and HttpUrl.get throws
        // IllegalArgumentException on a malformed result.
        return HttpUrl.get(System.getProperty("bbs.api", API_ROOT) + path).newBuilder();
    }

    /**
     * A GET of path with the given query parameters, as name-value pairs.
     */
    private static Request get(String path, Object... query) {
        HttpUrl.Builder url = url(path);
        // Example: get("board/x", "page", 2) gives board/x?page=2; values go through
        // String.valueOf, and an odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < query.length; i += 2) url.addQueryParameter((String) query[i], String.valueOf(query[i + 1]));
        return new Request.Builder().url(url.build()).build();
    }

    /**
     * A POST of path with the given form fields, as name-value pairs.
     */
    private static Request post(String path, Object... form) {
        FormBody.Builder body = new FormBody.Builder();
        // Names may repeat, which submitVotes uses to send several vote fields; with no pairs, the
        // POST carries an empty form body.
        for (int i = 0; i < form.length; i += 2) body.add((String) form[i], String.valueOf(form[i + 1]));
        return new Request.Builder().url(url(path).build()).post(body.build()).build();
    }

    public static UserService userService() {
        // Each accessor returns a new, stateless builder of requests.
        return new UserService();
    }

    public static FollowService getFollowService() {
        return new FollowService();
    }

    public static SectionService sectionService() {
        return new SectionService();
    }

    public static FavoriteService getFavoriteService() {
        return new FavoriteService();
    }

    public static WidgetService getWidgetApi() {
        return new WidgetService();
    }

    public static TimelineService timelineApi() {
        return new TimelineService();
    }

    public static CollectionService getCollectionService() {
        return new CollectionService();
    }

    public static ReferService referService() {
        return new ReferService();
    }

    public static MailService mail() {
        return new MailService();
    }

    public static VoteService voteService() {
        return new VoteService();
    }

    public static SearchService searchService() {
        return new SearchService();
    }

    public static AdvService advApi() {
        return new AdvService();
    }

    public static SettingService settingService() {
        return new SettingService();
    }

    public static ArticleService articleService() {
        return new ArticleService();
    }

    public interface ApiCallback {
        /**
         * Called on the main thread with the answers of all the batch's requests, in order.
         */
        void onSuccess(BYRResult result);

        /**
         * Called on the main thread with the first failure, and onSuccess does not follow.
         */
        void onFailure(ApiException e);
    }

    /**
     * A callback that ignores errors.
     */
    public abstract static class ApiSimpleCallback implements ApiCallback {
        /**
         * Subclasses implement only onSuccess, and failures pass silently.
         */
        @Override
        public void onFailure(ApiException e) {
        }
    }

    public static class UserService {
        public Request getUser(String id) {
            return get("user/query/" + id);
        }

        /**
         * The daily sign-in; password may be the account's token. The answer is the User.
         */
        public Request login(String username, String password) {
            return post("user/login", "username", username, "password", password);
        }
    }

    public static class FollowService {
        public Request follow(String id) {
            return post("friends/add", "id", id);
        }

        public Request unfollow(String id) {
            return post("friends/delete", "id", id);
        }

        public Request getFollowings() {
            return get("friends/follow");
        }

        public Request getFans() {
            return get("friends/fans");
        }
    }

    public static class SectionService {
        public Request getSections() {
            return get("section");
        }

        public Request getSection(String name) {
            return get("section/" + name);
        }

        /**
         * A board with one page of its threads, newest reply first.
         */
        public Request getBoard(String name, int page) {
            return get("board/" + name, "page", page);
        }
    }

    public static class FavoriteService {
        public Request getFavorite(int level) {
            return get("favorite/" + level);
        }

        public Request favorite(int level, String name, int dir) {
            return post("favorite/add/" + level, "name", name, "dir", dir);
        }

        public Request unfavorite(int level, String name, int dir) {
            return post("favorite/delete/" + level, "name", name, "dir", dir);
        }
    }

    public static class WidgetService {
        public Request getTopTenWidget() {
            return get("widget/topten");
        }

        public Request getRecommended() {
            return get("widget/recommend");
        }

        public Request getSectionTop(String section) {
            // The section name is joined to the path right after the fixed widget/section- prefix.
            return get("widget/section-" + section);
        }
    }

    public static class TimelineService {
        public Request getTimeline(int page) {
            return get("timeline", "page", page);
        }
    }

    public static class CollectionService {
        public Request getCollections(int page) {
            return get("collection", "page", page);
        }

        public Request addCollection(String board, long groupId) {
            return post("collection/add", "board", board, "gid", groupId);
        }

        public Request deleteCollection(String board, long groupId) {
            return post("collection/delete", "board", board, "gid", groupId);
        }
    }

    /**
     * Mentions ("at") and replies ("reply") to the user.
     */
    public static class ReferService {
        public Request getRefers(String type, int page) {
            return get("refer/" + type, "page", page);
        }

        /**
         * Marks one entry read.
         */
        public Request setRead(String type, int index) {
            // A POST with an empty form, where the entry is named by its index in the path.
            return post("refer/" + type + "/setRead/" + index);
        }

        public Request getNewCount(String type) {
            return get("refer/" + type + "/info");
        }
    }

    public static class MailService {
        public Request getMailbox() {
            return get("mail/info");
        }

        public Request list(String box, int page, int count) {
            return get("mail/" + box, "page", page, "count", count);
        }

        public Request send(String id, String title, String content) {
            return post("mail/send", "id", id, "title", title, "content", content);
        }
    }

    public static class VoteService {
        public Request getVote(int vid) {
            return get("vote/view/" + vid);
        }

        public Request submitVote(int vid, int viid) {
            return post("vote/vote/" + vid, "vote", viid);
        }

        public Request submitVotes(int vid, int[] viids) {
            // Example: vid 5 with viids {3, 7} posts vote=3 and vote=7 to vote/vote/5, and an
            // empty array posts an empty form.
            Object[] form = new Object[viids.length * 2];
            for (int i = 0; i < viids.length; i++) {
                form[2 * i] = "vote";
                form[2 * i + 1] = viids[i];
            }
            return post("vote/vote/" + vid, form);
        }

        public Request getVoteList(String category, int page) {
            return get("vote/category/" + category, "page", page);
        }
    }

    public static class SearchService {
        /**
         * Null for a blank query, which is not sent.
         */
        public Request search(String query) {
            return query.trim().isEmpty() ? null : get("search", "q", query.trim());
        }
    }

    public static class AdvService {
        public Request getAdv() {
            return get("adv");
        }
    }

    public static class SettingService {
        public Request getSetting() {
            return get("setting");
        }
    }

    /**
     * A thread's posts, replies, and the votes on a post.
     */
    public static class ArticleService {
        /**
         * One page (ten floors) of the thread that id belongs to; the answer is a Threads.
         */
        public Request getThreads(String board, long id, int page) {
            // The id goes into the path after the board, and page is a query parameter.
            return get("threads/" + board + "/" + id, "page", page);
        }

        public Request reply(String board, long replyId, String title, String content, boolean anonymous) {
            // anonymous is sent as the text true or false.
            return post("article/" + board + "/post", "reid", replyId, "title", title,
                    "content", content, "anonymous", anonymous);
        }

        /**
         * Likes a post, or takes the like back when it is already liked. The answer is the post.
         */
        public Request like(String board, long id) {
            return post("article/" + board + "/like/" + id);
        }

        /**
         * Dislikes a post, or takes the dislike back. The answer is the post.
         */
        public Request dislike(String board, long id) {
            return post("article/" + board + "/votedown/" + id);
        }
    }
}
