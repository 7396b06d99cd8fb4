/*
 * Stand-in for Fotoapparat 1.x's CameraProvider (see io.fotoapparat.Fotoapparat): the device's
 * cameras, made up as those of a common phone: a back camera with flash and autofocus, a front
 * one with neither. Each has a colour it "sees".
 */
package io.fotoapparat.hardware.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Size;

public class CameraProvider {

    public static class Camera {
        public final LensPosition lensPosition;
        public final List<Size> photoSizes;
        public final Size previewSize;
        public final List<Flash> flashModes;
        public final List<FocusMode> focusModes;
        public final List<int[]> fpsRanges;
        public final List<Integer> sensorSensitivities;
        public final int sensorOrientation;
        public final int colour;

        Camera(LensPosition lensPosition, List<Size> photoSizes, List<Flash> flashModes, List<FocusMode> focusModes,
               List<int[]> fpsRanges, List<Integer> sensorSensitivities, int sensorOrientation, int colour) {
            this.lensPosition = lensPosition;
            this.photoSizes = photoSizes;
            // Every camera gets the same fixed 640x480 preview size, where Fotoapparat takes
            // preview sizes from the device.
            this.previewSize = new Size(640, 480);
            this.flashModes = flashModes;
            this.focusModes = focusModes;
            this.fpsRanges = fpsRanges;
            this.sensorSensitivities = sensorSensitivities;
            this.sensorOrientation = sensorOrientation;
            this.colour = colour;
        }
    }

    private final List<Camera> cameras = Arrays.asList(
            new Camera(LensPosition.BACK, Arrays.asList(new Size(1920, 1080), new Size(1600, 1200), new Size(800, 600)),
                    Arrays.asList(Flash.OFF, Flash.ON, Flash.AUTO, Flash.TORCH), Arrays.asList(FocusMode.AUTO, FocusMode.FIXED),
                    Arrays.asList(new int[]{15, 30}, new int[]{30, 30}), Arrays.asList(100, 200, 400, 800), 90, 0xFF2E7D32),
            new Camera(LensPosition.FRONT, Arrays.asList(new Size(1280, 720), new Size(1280, 960), new Size(640, 480)),
                    Arrays.asList(Flash.OFF), Arrays.asList(FocusMode.FIXED),
                    Arrays.asList(new int[]{15, 30}), Arrays.asList(100, 200, 400), 270, 0xFF1565C0));

    public List<LensPosition> lensPositions() {
        List<LensPosition> positions = new ArrayList<>();
        for (Camera camera : cameras) positions.add(camera.lensPosition);
        return positions;
    }

    public Camera camera(LensPosition lensPosition) {
        for (Camera camera : cameras) {
            if (camera.lensPosition == lensPosition) return camera;
        }
        return null;
    }
}
