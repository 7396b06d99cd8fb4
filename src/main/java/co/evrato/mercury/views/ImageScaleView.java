/*
 * Sizes the image view to its measured width and takes the height from the drawable's intrinsic
 * proportions. Without a drawable, or when an intrinsic side is not positive, the normal
 * measurement stands.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fills its measured width and takes the height that keeps the image's own
 * proportions.
 */
public class ImageScaleView extends AppCompatImageView {

    public ImageScaleView(Context context) {
        super(context);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = getMeasuredWidth();
            // The integer math multiplies before it divides: width 300 with a 640x480 drawable
            // gives 300*480/640 = 225.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
