/*
 * Covers the login screen: a successful login that stores the active account and opens the main
 * screen, and field-by-field validation that sends no request. It also covers a server-rejected
 * password, registration through a web page, and the password reset page. openLogin always enters
 * through the welcome screen, which starts the login screen. Started intents are consumed in order
 * through nextStarted, so each test reads them in the order the app fires them.
 */
package cn.galmevex.bbs.app.feature.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.web.WebActivity;

public class LoginTest extends ServerTestCase {
    private LoginActivity openLogin() {
        // Building the welcome screen makes it start the login screen, which startNext then picks
        // up and builds.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return startNext(LoginActivity.class);
    }

    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    private static Intent waitForStart() {
        // The one-slot array lets the lambda keep the intent it polled. nextStarted consumes
        // intents, so the first non-null one must be stored rather than fetched again.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void loggingInStoresTheActiveAccountAndOpensMainWithoutTheSplash() {
        LoginActivity login = openLogin();
        submit(login, "alice", "alice123");

        Intent main = waitForStart();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A default of true makes the assertion fail when the extra is missing, so the extra must
        // be present and false.
        assertFalse(main.getBooleanExtra("show_start_up", true));
        assertEquals("alice", App.getInstance().getAccountManager().getActiveAccount().username);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theFormIsCheckedFieldByFieldBeforeAnythingIsSent() {
        LoginActivity login = openLogin();
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        // Each case gives a username, a password, the field that should carry the error, and the
        // expected message: empty, leading digit, thirteen characters, empty password,
        // three-character password.
        String[][] cases = {
                {"", "alice123", "username", login.getString(R.string.error_field_required)},
                {"1abc", "alice123", "username", login.getString(R.string.error_invalid_username)},
                {"abcdefghijklm", "alice123", "username", login.getString(R.string.error_invalid_username)},
                {"alice", "", "password", login.getString(R.string.error_field_required)},
                {"alice", "abc", "password", login.getString(R.string.error_invalid_password)},
        };
        for (String[] c : cases) {
            submit(login, c[0], c[1]);
            EditText wrong = c[2].equals("username") ? username : password;
            EditText right = wrong == username ? password : username;
            assertEquals(c[3], String.valueOf(wrong.getError()));
            // Because the same screen is reused across cases, this also requires each new submit
            // to clear the previous case's error.
            assertNull(right.getError());
            assertTrue(wrong.hasFocus());
        }
        // Draining the main looper runs any pending callbacks before checking that nothing started
        // and no account was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertNull(App.getInstance().getAccountManager().getActiveAccount());
    }

    @Test
    public void aWrongPasswordIsShownOnThePasswordField() {
        LoginActivity login = openLogin();
        EditText password = login.findViewById(R.id.et_password);
        submit(login, "alice", "wrong123");

        // The error depends on the server's reply, so it is awaited rather than read at once.
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registeringInTheWebPageEndsLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        WebActivity web = startNext(WebActivity.class);
        WebView page = web.findViewById(R.id.webView);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The register link loads its page in the web activity rather than a native form.
        assertEquals("http://register.forum.example/mobile", loaded);

        // The WebView's part, against the stand-in's address: fetch the form, post it, follow the redirect.
        URL form = new URL(new URL(api), new URL(loaded).getPath());
        try (InputStream in = form.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"password\""));
        }
        HttpURLConnection post = (HttpURLConnection) form.openConnection();
        // Redirects are not followed, so the 302 and its Location header can be handed to the web
        // view's client as the page would.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("username=dave&password=dave1234".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        // True means the client took over the redirect instead of letting the page load it; that
        // takeover is what closes the web screen and logs the new account in.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, post.getHeaderField("Location")));

        assertTrue(web.isFinishing());
        Intent intent = waitForStart();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The main screen is built from the captured intent, and the new account's id appears once
        // its profile loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> "dave".equals(((TextView) main.findViewById(R.id.tv_userid)).getText().toString()));
        assertEquals("dave", App.getInstance().getAccountManager().getActiveAccount().username);
    }

    @Test
    public void forgottenPasswordOpensTheResetPage() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_reset_password).performClick();
        WebActivity web = startNext(WebActivity.class);
        assertEquals("https://forum.example/#!reset",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
