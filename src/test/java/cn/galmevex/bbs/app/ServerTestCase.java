/*
 * Gives every Robolectric test a freshly started local forum server and clean app state before it
 * runs, plus helpers to act as a logged-in user and to drive the main looper. The @Before step
 * first clears the singletons kept in static fields, then starts the server on a free port,
 * publishes its address in the bbs.api system property, and drops any token. Subclasses then log
 * in, start each screen the app asks for in turn, and wait on conditions while the queued
 * callbacks run.
 */
package cn.galmevex.bbs.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

import cn.galmevex.bbs.app.account.AccountManager;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.data.settings.AppSettings;
import cn.galmevex.bbs.app.data.settings.SettingManager;
import cn.galmevex.bbs.app.database.DatabaseHelper;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.util.WhisperMode;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Account;

/**
 * Base of the tests: a fresh forum server stand-in on 127.0.0.1 for every test, and the host's part
 * (waiting for answers on the main looper, starting the activities the app asks for).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * The server's base address, set anew for each test in startServer.
     */
    protected String api;

    @Before
    public void startServer() throws Exception {
        // Runs first, so that every singleton made during this test is built on this test's
        // application.
        forgetStaticState();
        // Port 0 asks for any free port, so tests never depend on a fixed one.
        api = server.ForumServer.start(0);
        // Published the same way the start test passes the address.
        System.setProperty("bbs.api", api);
        // Clears any token left by an earlier test's login; each test is logged out until loginAs
        // runs.
        ApiClient.setToken(null);
    }

    /**
     * Android runs the app in a new process, while Robolectric keeps the classes' static state from
     * the last test: drop the singletons built on the last test's application (its database, its
     * preferences, its event bus with the activities still registered).
     */
    private static void forgetStaticState() throws Exception {
        // Reflection reaches the static field named instance in each class; if a field is missing,
        // NoSuchFieldException fails setup.
        for (Class<?> type : new Class<?>[] {DatabaseHelper.class, AppSettings.class, SettingManager.class, WhisperMode.class}) {
            setStatic(type, "instance", null);
        }
        // This field is replaced rather than nulled: it is pointed at the default shared
        // preferences of this test's application.
        setStatic(UpdateTimestamps.class, "prefs", PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
        setStatic(EventBus.class, "defaultInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed for fields that are not public; set with a null target works only for static
        // fields.
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Logs in through the API and stores the account as the login screen does.
     */
    protected void loginAs(String username, String password) throws Exception {
        Account account = ApiClient.executeSync(ApiClient.getInstance()
                .login(App.getInstance(), username, password)).parseFirst(Account.class);
        AccountManager accountManager = App.getInstance().getAccountManager();
        // Stores the expiry as absolute Unix seconds: now plus the server's expireTime, e.g.
        // 1,700,000,000 + 86,400 gives 1,700,086,400.
        accountManager.addOrUpdateAccount(username, account.token,
                (int) (new Date().getTime() / 1000) + account.expireTime);
        // Chosen as active only after it is stored, so the account exists when it is selected.
        accountManager.setActiveAccount(username);
    }

    /**
     * Runs the main looper, where the answers arrive, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock budget; the condition is checked after each idle, so a condition
        // that already holds returns after one pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task that is due now on the paused main looper, where the answer
            // callbacks are posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short real sleep lets background threads make progress before the next idle
                // pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intent of the activity the app started last (null if none).
     */
    protected static Intent nextStarted() {
        // getNextStartedActivity also removes the intent from the queue, so each call returns the
        // next request.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts, as Android would, the activity the app asked for last, which must be of the given type.
     */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted();
        // Compares class names, so the started intent must name an explicit component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, bringing the activity to the
        // front as Android does.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Whether a view under root (an activity's or a dialog's window) shows the text, e.g. a
     * snackbar's message.
     */
    protected static boolean shows(View root, String text) {
        // Depth-first search: a TextView whose whole text matches returns at once; a partial match
        // does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            // Children are searched in order, and the first hit stops the search; a view that is
            // neither a group nor a text view gives false.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
