package evvelix.com.unlockloghistory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the app from its launcher intent, as a new user's first
 * launch, follows the activities it starts as the system would, and writes a PNG of each screen it
 * reaches into the folder named by -Dscreens (default: screens). Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(System.getProperty("screens", "screens"));
        folder.mkdirs();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Follows at most 10 screens so a loop of activities ends; stops early when an activity
        // starts nothing.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            Activity activity = controller.get();
            // As on a device, an activity that finishes in onCreate is neither started nor shown.
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                // Gives posted work and animations up to 3 s of looper time before the capture.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                File png = new File(folder, screen + "-" + type.getSimpleName() + ".png");
                write(activity.getWindow().getDecorView(), png);
                System.out.println("Screen: " + png.getAbsolutePath());
            }
            // Taken even from an activity that finished in onCreate, which is how redirects are
            // followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void write(View view, File png) throws Exception {
        // The view is laid out by visible(); a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
