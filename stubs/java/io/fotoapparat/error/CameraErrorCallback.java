/* Stand-in for Fotoapparat 1.x's CameraErrorCallback (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.error;

import io.fotoapparat.hardware.CameraException;

public interface CameraErrorCallback {
    void onError(CameraException e);
}
