package co.evrato.mercury.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class BitmapTools {

    private BitmapTools() {
    }

    /**
     * Draws the image view's content in greyscale; the filter stays on for images loaded later.
     */
    public static void makeImageBlackWhite(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
