/*
 * Runs the Host test through JUnitCore from a plain main method. Host.start keeps following the
 * app's own navigation until no new activity has been requested for six seconds, then renders the
 * last activity's window.
 */
package in.belralia.leaveapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (not a test; it asserts nothing). Robolectric creates the
 * Application and the manifest's launcher activity; the main looper then runs so that the app routes itself,
 * and each activity the app starts is started in turn. Prints the activity reached and saves a PNG of its
 * window as target/start.png.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's stack trace is printed, and the exit status is 0 only when the run
        // succeeded.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode lets draw produce real pixels for the saved PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            Activity activity = startActivity(intent);
            // quietSince is reset after every start, so the loop ends only once 6000 ms pass with
            // no new start.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 6000) {
                shadowOf(Looper.getMainLooper()).idle();
                // Starts requested by the current activity are checked first, then those requested
                // through the application.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                // Intents without a component, that is implicit ones, are skipped because
                // startActivity needs a class name.
                if (next != null && next.getComponent() != null) {
                    activity = startActivity(next);
                    quietSince = System.currentTimeMillis();
                }
                // The 100 ms pause spaces out the polls, so the six-second quiet window is
                // measured in wall-clock time.
                Thread.sleep(100);
            }
            System.out.println("Activity reached: " + activity.getClass().getName());
            View window = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size, so the PNG covers the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved: " + png.getAbsolutePath());
        }

        private static Activity startActivity(Intent intent) throws ClassNotFoundException {
            // asSubclass makes the cast checked, so a component that is not an Activity fails here
            // rather than later.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent along gives the new activity its extras, and setup() brings it
            // through resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }
}
