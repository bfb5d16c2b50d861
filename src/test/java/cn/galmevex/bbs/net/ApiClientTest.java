/*
 * Drives ApiClient from end to end. Each test queues one request or a batch built with with(...).
 * The shared callback adds every success to answers and every failure to errors, so a test waits
 * until the list it expects has an entry and then inspects it. The tests cover the order of
 * answers within a batch, how an error body maps to ApiException's code and message, a refused
 * connection, and that the login token is both required and sent. They also check that one Request
 * can be reused. JUnit makes a new instance for each test, so both lists start empty every time.
 */
package cn.galmevex.bbs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.net.model.FollowInfo;
import cn.galmevex.bbs.net.model.Setting;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.response.ApiException;
import cn.galmevex.bbs.net.response.BYRResult;
import okhttp3.Request;

public class ApiClientTest extends ServerTestCase {
    private final List<BYRResult> answers = new ArrayList<>();
    private final List<ApiException> errors = new ArrayList<>();
    private final ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(BYRResult result) {
            answers.add(result);
        }

        @Override
        public void onFailure(ApiException e) {
            errors.add(e);
        }
    };

    @Test
    public void aBatchAnswersInTheOrderOfItsRequests() throws Exception {
        loginAs("alice", "alice123");
        ApiClient.getInstance().with(ApiClient.userService().getUser("bob"))
                .with(ApiClient.userService().getUser("carol"))
                .with(ApiClient.userService().getUser("alice")).enqueue(callback);
        // The whole batch comes back as one BYRResult, and parseAt reads each part by the position
        // at which its request was added.
        waitFor(() -> !answers.isEmpty());
        assertEquals("bob", answers.get(0).parseAt(0, User.class).id);
        assertEquals("carol", answers.get(0).parseAt(1, User.class).id);
        assertEquals("alice", answers.get(0).parseAt(2, User.class).id);
    }

    @Test
    public void anErrorAnswerBecomesApiExceptionWithItsCodeAndMessage() {
        // A wrong password must reach onFailure only, leaving answers empty.
        ApiClient.enqueue(ApiClient.getInstance().login(null, "alice", "wrong"), callback);
        waitFor(() -> !errors.isEmpty());
        assertEquals(65, errors.get(0).getCode());
        assertEquals("用户名或密码错误", errors.get(0).getMessage());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("bbs.api", "http://127.0.0.1:" + port + "/api/");
        ApiClient.enqueue(ApiClient.settingService().getSetting(), callback);
        waitFor(() -> !errors.isEmpty());
        assertTrue(errors.get(0).isNetworkError());
    }

    @Test
    public void theTokenRidesOnEveryRequest() throws Exception {
        // Before loginAs, the call has no token and must fail with isNotLoggedIn. This shows that
        // the later success depends on the token.
        try {
            ApiClient.executeSync(ApiClient.userService().getUser("bob"));
            fail("answered without a token");
        } catch (ApiException e) {
            assertTrue(e.isNotLoggedIn());
        }
        loginAs("alice", "alice123");
        // A GET and a form POST, each in its own request of one batch.
        ApiClient.getInstance().with(ApiClient.getFollowService().follow("carol"))
                .with(ApiClient.getFollowService().getFollowings()).enqueue(callback);
        // Waiting on either list means a failed batch also ends the wait, and the next assert then
        // reports that failure.
        waitFor(() -> !answers.isEmpty() || !errors.isEmpty());
        assertTrue(errors.isEmpty());
        // follow is the batch's first request, so the followings read at index 1 are expected to
        // already end with carol.
        List<User> followings = answers.get(0).parseAt(1, FollowInfo.class).users;
        assertEquals("carol", followings.get(followings.size() - 1).id);
    }

    @Test
    public void aRequestCanBeEnqueuedTwice() {
        // The same Request object is queued twice, and both answers must parse, so enqueueing must
        // not use up the request.
        Request request = ApiClient.settingService().getSetting();
        ApiClient.enqueue(request, callback);
        ApiClient.enqueue(request, callback);
        waitFor(() -> answers.size() == 2);
        for (BYRResult answer : answers) {
            assertEquals(702, answer.parseFirst(Setting.class).appVersionCode);
        }
    }
}
