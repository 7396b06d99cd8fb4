/*
 * Stand-in for Fotoapparat 1.x's CameraView (see io.fotoapparat.Fotoapparat): the view a camera
 * renders its preview into; the started camera fills it with the colour its lens sees.
 */
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.fotoapparat.Fotoapparat;

public class CameraView extends FrameLayout {

    private Fotoapparat camera;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called by the camera that starts (with its preview colour) or by the one that stops (null). */
    public void setCamera(Fotoapparat camera, int previewColour) {
        this.camera = camera;
        setBackgroundColor(previewColour);
    }

    /** The camera whose preview this view shows, null when none runs. */
    public Fotoapparat getCamera() {
        return camera;
    }
}
