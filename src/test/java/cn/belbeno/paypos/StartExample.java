/*
 * Builds the manifest's launcher activity with Robolectric and lets the main looper run three
 * seconds so the splash can start its next screen. It then builds that screen from the recorded
 * intent, draws its decor view into a bitmap and saves it as a PNG under target. The class has no
 * base test class, so nothing is logged in or seeded by the test first.
 */
package cn.belbeno.paypos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, from its manifest launcher, lets the splash finish and saves a screenshot of the
 * screen that opens. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the launcher entry from the manifest, so the class to
        // build is read from the intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // Looper time is advanced rather than waited out, so any delayed start posted by the
        // splash runs here.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = ((ShadowActivity) Shadow.extract(splash)).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // One more second of looper time lets the new screen finish its first layout.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = screen.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the screen's; native graphics mode
        // makes the drawn pixels real.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getClass().getSimpleName() + "; screenshot: " + file.getAbsolutePath());
    }
}
