/*
 * Builds SoundActivity on a 360 by 640 dp extra-high-density screen with native graphics and lets
 * the main looper finish. It then draws the decor view into a bitmap, saves it as a PNG and prints
 * its absolute path.
 */
package co.prilevia.secco.babycalm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: Robolectric hosts the app as Android would, the manifest's SoundApplication
 * first and then the launcher SoundActivity, and its window is drawn to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SoundActivity activity = Robolectric.buildActivity(SoundActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; xhdpi is density 2.0, so a full-screen 360 × 640 dp
        // window becomes 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screens = new File("target/screens");
        // The result is not checked; an existing folder is fine.
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, "main.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SoundActivity drawn to " + new File(screens, "main.png").getAbsolutePath());
    }
}
