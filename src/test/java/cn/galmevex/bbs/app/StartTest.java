/*
 * Checks where the launcher leads. Without a stored account it opens login. With an account it
 * opens the main screen with a splash above it, which caches the advert cover and then closes
 * itself.
 */
package cn.galmevex.bbs.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.feature.login.LoginActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;
import cn.galmevex.bbs.app.feature.main.MainActivity;
import cn.galmevex.bbs.app.feature.splash.SplashActivity;
import cn.galmevex.bbs.app.util.CacheDownloader;

public class StartTest extends ServerTestCase {
    @Test
    public void withoutAccountTheLauncherOpensLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull(startNext(LoginActivity.class));
    }

    @Test
    public void withAccountTheLauncherOpensMainUnderTheSplashWhichCachesTheAdvertCover() throws Exception {
        loginAs("alice", "alice123");
        // Requests are queued in order: main first, then the splash, and startNext takes them in
        // that order.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        startNext(MainActivity.class);
        SplashActivity splash = startNext(SplashActivity.class);

        // Waits until a cover file name is stored, then checks that the cache holds a file under
        // that name.
        waitFor(() -> App.getInstance().preferences.getString("welcome_cover_file_name", null) != null);
        String cover = App.getInstance().preferences.getString("welcome_cover_file_name", null);
        assertTrue(CacheDownloader.isCached(splash, "/cover", cover));
        assertFalse(splash.isFinishing());
        // Three seconds of looper time pass the splash's delay; it must be open before this and
        // finishing after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }
}
