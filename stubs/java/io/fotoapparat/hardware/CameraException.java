/* Stand-in for Fotoapparat 1.x's CameraException (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.hardware;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
