package co.galbelor.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stand-ins, then the app
 * from its launcher under Robolectric, prints the screen that shows and its text, and saves a
 * screenshot to target/start-screen.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        standin.Backend.start();
        standin.SignIn.start();
        standin.Storage.start();
        standin.Camera.start();
        Activity shown = Launcher.launch();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : Launcher.visibleText(shown)) {
            System.out.println("  " + text);
        }
        View root = shown.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
