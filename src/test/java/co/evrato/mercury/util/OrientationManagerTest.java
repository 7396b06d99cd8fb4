/*
 * Feeds a fixed sequence of angles straight into OrientationManager.onOrientationChanged, with no
 * sensor involved. It checks that the listener hears a named orientation only when the quadrant
 * changes.
 */
package co.evrato.mercury.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OrientationManagerTest {

    @Test
    public void reportsOnlyChangesOfQuadrant() {
        List<String> reported = new ArrayList<>();
        OrientationManager manager = new OrientationManager(RuntimeEnvironment.getApplication(),
                SensorManager.SENSOR_DELAY_NORMAL, reported::add);
        // Traced: 10 reports portrait, and 350 and 44 stay in it; 45 gives reversed_landscape and
        // 120 stays; UNKNOWN reports nothing; 180 gives reversed_portrait; 270 gives landscape and
        // 314 stays; 315 returns to portrait.
        for (int degrees : new int[]{10, 350, 44, 45, 120, OrientationManager.ORIENTATION_UNKNOWN, 180, 270, 314, 315}) {
            manager.onOrientationChanged(degrees);
        }
        assertEquals(Arrays.asList("portrait", "reversed_landscape", "reversed_portrait", "landscape", "portrait"), reported);
    }
}
