package cn.galmevex.bbs.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.feature.login.LoginActivity;
import cn.galmevex.bbs.app.feature.login.WelcomeActivity;

public class StartTest extends ServerTestCase {
    @Test
    public void withoutAccountTheLauncherOpensLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull(startNext(LoginActivity.class));
    }
}
