/* Stand-in for Fotoapparat 1.x's PhotoResult (see io.fotoapparat.Fotoapparat): a photo being taken. */
package io.fotoapparat.result;

import android.graphics.Bitmap;

import java.util.concurrent.CompletableFuture;

import io.fotoapparat.parameter.Size;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.result.transformer.Transformer;

public class PhotoResult {

    private final CompletableFuture<BitmapPhoto> photo;

    public PhotoResult(CompletableFuture<BitmapPhoto> photo) {
        this.photo = photo;
    }

    /** The photo as a bitmap of the size the transformer makes of the photo's size. */
    public PendingResult<BitmapPhoto> toBitmap(final Transformer<Size, Size> sizeTransformer) {
        return new PendingResult<>(photo.thenApply(full -> {
            Size size = sizeTransformer.transform(new Size(full.bitmap.getWidth(), full.bitmap.getHeight()));
            return new BitmapPhoto(Bitmap.createScaledBitmap(full.bitmap, size.width, size.height, true), full.rotationDegrees);
        }));
    }
}
