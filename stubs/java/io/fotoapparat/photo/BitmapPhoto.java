/* Stand-in for Fotoapparat 1.x's BitmapPhoto (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.photo;

import android.graphics.Bitmap;

public class BitmapPhoto {
    public final Bitmap bitmap;
    /** The picture shows upright when turned by -rotationDegrees. */
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
