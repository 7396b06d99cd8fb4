/* Stand-in for Fotoapparat 1.x's CameraProviders (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.hardware.provider;

public class CameraProviders {
    /** The Camera1 API's view of the device: here, the made-up cameras of CameraProvider. */
    public static CameraProvider v1() {
        return new CameraProvider();
    }
}
