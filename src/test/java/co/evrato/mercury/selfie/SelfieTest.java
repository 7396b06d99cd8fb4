/*
 * Walks the selfie flow from app start. The link and the header button must start equal intents
 * that carry the selfie filter settings. SelfieActivity then takes a swipe to the second filter,
 * flash and lens toggles and a capture, which starts PreviewActivity with the photo and the filter
 * url. PreviewActivity's share and save write images of the container's size to the media store
 * and raise analytics hits. Because the main looper is paused, clockRuns moves the clock inside
 * waits. A second test covers the permission request and its outcomes.
 */
package co.evrato.mercury.selfie;

import static co.evrato.fancompanion.Stubs.click;
import static co.evrato.fancompanion.Stubs.find;
import static co.evrato.fancompanion.Stubs.gaHits;
import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selfie.selfie.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.HomeActivity;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.view.CameraView;

/**
 * The selfie jobs from the app's start, with the filters of the sample project (stub LViS server,
 * stubs/start.sh), the made-up camera of the Fotoapparat stand-in, and a media store that takes
 * what is written to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieTest {

    @Test
    public void opensFromTheLinkAndTheHeaderThenTakesAPictureWithTheSecondFilterSharesAndSavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the camera is already running after setup and
        // the lens check below can read it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = startApp();
        home.openAnyURI("/selfie");
        // getNextStartedActivity removes the link's intent from the queue, so the next call
        // returns the button's intent.
        Intent byLink = shadowOf(home).getNextStartedActivity();
        click(find(home.getWindow().getDecorView(), home.getString(R.string.selfie)));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfieActivity.class.getName(), open.getComponent().getClassName());
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the extra is checked on the next line.
        assertTrue(open.filterEquals(byLink));
        assertEquals(AppSettings.getSelfieFiltersData(), open.getStringExtra(SelfieActivity.SELFIE_URLS));

        SelfieActivity selfie = Robolectric.buildActivity(SelfieActivity.class, open).setup().get();
        CameraView camera = selfie.findViewById(R.id.camera);
        ViewPager pager = selfie.findViewById(R.id.view_pager);
        assertEquals(LensPosition.FRONT, camera.getCamera().getLensPosition());

        // The first swipe hides the hint. After the second swipe the pager is on index 1, the
        // filter whose url the capture must pass on.
        swipeLeft(selfie);
        assertEquals(View.GONE, selfie.findViewById(R.id.hint_layout).getVisibility());
        swipeLeft(selfie);
        assertEquals(1, pager.getCurrentItem());
        // Waits until the pager holds three pages and each of them shows a drawable.
        waitUntil("the overlays", 10000, () -> {
            clockRuns();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
            }
            return pager.getChildCount() == 3;
        });

        selfie.findViewById(R.id.flashBtn).performClick();
        // Each flash click toggles the flash: it is OFF after the first click and ON after the
        // lens switch and a second click.
        assertEquals(Flash.OFF, camera.getCamera().getFlash());
        selfie.findViewById(R.id.switchCameraBtn).performClick();
        assertEquals(LensPosition.BACK, camera.getCamera().getLensPosition());
        selfie.findViewById(R.id.flashBtn).performClick();
        assertEquals(Flash.ON, camera.getCamera().getFlash());

        selfie.findViewById(R.id.cameraBtn).performClick();
        Intent[] started = new Intent[1];
        // The capture finishes later, so the started intent is polled for.
        waitUntil("the preview", 10000, () -> (started[0] = shadowOf(selfie).getNextStartedActivity()) != null);
        Intent toPreview = started[0];
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        // BACK because of the lens switch above.
        assertEquals(Filter.BACK, toPreview.getIntExtra(PreviewActivity.CAMERA_TYPE, 0));
        // The url of filter 1 in the settings JSON, the same index as the pager page.
        assertEquals(new JSONArray(AppSettings.getSelfieFiltersData()).getJSONObject(1).getString("url"),
                toPreview.getStringExtra(PreviewActivity.FILTER_URL));
        // the back camera's biggest 4:3 photo (1600x1200) halved, turned upright
        Bitmap photo = BitmapFactory.decodeFile(toPreview.getStringExtra(PreviewActivity.IMAGE_PATH));
        // Halving 1600x1200 gives 800x600, and turning it upright gives a width of 600 and a
        // height of 800.
        assertEquals(Arrays.asList(600, 800), Arrays.asList(photo.getWidth(), photo.getHeight()));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        ImageView overlay = preview.findViewById(R.id.preview_filter);
        // clockRuns always returns true, so it runs first in each poll just to move the clock.
        waitUntil("the overlay", 10000, () -> clockRuns() && overlay.getDrawable() != null);
        // GA hits counted before share and save, so that only the hits they raise are checked.
        int since = gaHits(0).size();
        // the media store: what is written to the first two images it adds
        ShadowContentResolver mediaStore = shadowOf(preview.getContentResolver());
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes written to the first two image URIs land in these buffers. Share is expected to
        // take /1 and save /2.
        mediaStore.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), shared);
        mediaStore.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), saved);

        preview.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("My selfie", share.getStringExtra(Intent.EXTRA_TEXT));
        // The chooser wraps an ACTION_SEND whose stream is the first image written.
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.save_layout).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.save_layout).getVisibility());
        ViewGroup container = preview.findViewById(R.id.preview_image_container);
        for (ByteArrayOutputStream image : Arrays.asList(shared, saved)) {
            Bitmap jpeg = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
            // Both JPEGs match the preview container's size, not the 600x800 photo.
            assertEquals(Arrays.asList(container.getWidth(), container.getHeight()), Arrays.asList(jpeg.getWidth(), jpeg.getHeight()));
        }
        // HomeActivity passes the preview's analytics broadcasts on to GA
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gaHits(since).containsAll(Arrays.asList("Share/Click", "Save/Click")));
    }

    @Test
    public void asksForCameraAndStorageThenStartsTheCameraOrCloses() {
        // The order in which SelfieActivity must request the permissions.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // An empty filter list, because this test concerns permissions only.
        Intent open = new Intent().putExtra(SelfieActivity.SELFIE_URLS, "[]");
        SelfieActivity granted = Robolectric.buildActivity(SelfieActivity.class, open).setup().get();
        SelfieActivity denied = Robolectric.buildActivity(SelfieActivity.class, open).setup().get();
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(granted).getLastRequestedPermission().requestedPermissions));
        // No camera starts before the permission result arrives.
        assertNull(((CameraView) granted.findViewById(R.id.camera)).getCamera());

        granted.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // A single denied permission is enough to make the activity finish, while both granted
        // start the front camera.
        denied.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(LensPosition.FRONT, ((CameraView) granted.findViewById(R.id.camera)).getCamera().getLensPosition());
        assertFalse(granted.isFinishing());
        assertTrue(denied.isFinishing());
    }

    /** Runs the paused clock on: Picasso hands its results to the main thread in batches 200 ms apart. */
    private static boolean clockRuns() {
        // Each call moves the clock 50 ms, so a batch due 200 ms later lands within four polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Always true, so the call can sit inside a && condition of a wait.
        return true;
    }

    private static void swipeLeft(Activity activity) {
        long down = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle of the window.
        float y = activity.getWindow().getDecorView().getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 28 px further left, take x from 300 to 20. The up event
            // at 110 ms then ends a 280 px left swipe.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 20, y, 0));
    }
}
