/*
 * Runs the app end to end the way a device would, then saves a picture of the screen it settles
 * on. It starts the local server and opens the launcher activity from the manifest. It then keeps
 * turning each activity the app requests into a live one while advancing the main looper, and
 * stops after two quiet seconds. The last activity still alive is drawn into a bitmap and written
 * to a PNG file.
 */
package cn.galmevex.bbs.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the forum server stand-in on 127.0.0.1, then the app under Robolectric as
 * Android would run it: the application from the manifest, the launcher activity, then each
 * activity the app starts, until no new one comes for two seconds. Writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.setProperty("bbs.api", server.ForumServer.start(0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> activities = new ArrayList<>();
        // Each pass takes the next requested intent. Twenty quiet passes of 100 ms make the two
        // seconds, and any new activity resets the count to zero.
        for (int quiet = 0; quiet < 20; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent != null) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
                quiet = 0;
            } else {
                quiet++;
            }
            // The real sleep gives background threads time to deliver answers; idleFor then moves
            // the looper clock so delayed posts fire.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Activity screen = null;
        // The last activity, in start order, that is not finishing wins; if every one is
        // finishing, screen stays null.
        for (Activity activity : activities) if (!activity.isFinishing()) screen = activity;
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw produce real pixels, at the size the decor view was
        // laid out to.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + ": " + png);
    }
}
