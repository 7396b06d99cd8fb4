/* Stand-in for Fotoapparat 1.x's SizeTransformers (see io.fotoapparat.Fotoapparat). */
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Size;

public class SizeTransformers {
    public static Transformer<Size, Size> scaled(final float scaleFactor) {
        return size -> new Size((int) (size.width * scaleFactor), (int) (size.height * scaleFactor));
    }
}
