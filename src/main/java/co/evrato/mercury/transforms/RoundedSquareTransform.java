package co.evrato.mercury.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image and rounds its corners by a tenth of its side; the source
 * is recycled.
 */
public class RoundedSquareTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float radius = size / 10f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, size, size), radius, radius,
                CircleTransform.squarePaint(source, size));
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded_square";
    }
}
