/*
 * Runs the app's launch path under Robolectric at a 360x640dp xhdpi screen. start hands the
 * launcher intent to launch, then alternates idling the main looper with real sleeps, swapping the
 * top activity whenever the current one starts another. A settle counter is reset on each new
 * activity and each change of text, so the run ends only once the screen has been quiet for a
 * while. texts walks the decor view tree to collect what is visible, and the final screen is drawn
 * into a bitmap.
 */
package co.evrato.fancompanion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example (README): does the host's part. Launches the manifest's launcher activity,
 * runs the main looper until the screen settles, follows the activities it starts, prints the
 * visible texts of the screen on top and writes it to target/start.png. Needs stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher entry of this package's manifest, the same intent a home screen would fire.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity top = launch(intent);
        String shown = "";
        // settled counts quiet time in 100 ms steps and is reset to 0 on any change, so the loop
        // ends only after 3000 ms with no new activity and no new text: a splash that starts
        // another activity at 800 ms keeps it going until at least 3800 ms.
        for (long settled = 0; settled < 3000; settled += 100) {
            // idle runs every task already due on the paused main looper; the real sleep after it
            // lets background threads post results for the next round to pick up.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Each call takes one queued start, so at most one new activity is followed per round.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                top = launch(next);
                settled = 0;
            }
            // Joining with newlines makes a single string comparison catch any change in content
            // or order.
            String texts = String.join("\n", texts(top.getWindow().getDecorView(), new ArrayList<>()));
            if (!texts.equals(shown)) {
                shown = texts;
                settled = 0;
            }
        }
        System.out.println("screen: " + top.getClass().getSimpleName() + "\n" + shown);
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create parent directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Turns the intent's component name into the activity class Robolectric needs; the
        // unchecked cast holds as long as that component is an activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through its lifecycle to resumed, and visible attaches its
        // window so the views get a size and can be drawn.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static List<String> texts(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // A React screen: the component and launch options that the JS side would be started with.
        if (view instanceof ReactRootView && ((ReactRootView) view).getJSModuleName() != null) {
            out.add("[React " + ((ReactRootView) view).getJSModuleName() + "] " + ((ReactRootView) view).getAppProperties());
        }
        // Children are visited in index order, so a parent's text comes before its descendants'
        // texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
