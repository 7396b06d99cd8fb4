package co.evrato.mercury.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the device's physical orientation to the listener each time it turns into another of
 * the four positions, whatever the screen's locked orientation. The rate is the sensor delay
 * (SensorManager.SENSOR_DELAY_*).
 */
public class OrientationManager extends OrientationEventListener {

    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";
    private static final String REVERSED_PORTRAIT = "reversed_portrait";
    private static final String REVERSED_LANDSCAPE = "reversed_landscape";

    private final OrientationListener listener;
    private String orientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    /**
     * @param degrees clockwise rotation from the natural position, or ORIENTATION_UNKNOWN when the
     *                device lies flat
     */
    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        String newOrientation;
        if (degrees >= 45 && degrees < 135) {
            newOrientation = REVERSED_LANDSCAPE;
        } else if (degrees >= 135 && degrees < 225) {
            newOrientation = REVERSED_PORTRAIT;
        } else if (degrees >= 225 && degrees < 315) {
            newOrientation = LANDSCAPE;
        } else {
            newOrientation = PORTRAIT;
        }
        if (!newOrientation.equals(orientation)) {
            orientation = newOrientation;
            listener.onOrientationChange(orientation);
        }
    }

    public interface OrientationListener {
        void onOrientationChange(String orientation);
    }
}
