/*
 * Measures the image view as its parent allows. Then, only when the aspectRatioEnabled attribute
 * is true, it keeps the side chosen by dominantMeasurement and recomputes the other side from
 * aspectRatio. The settings are read from XML attributes in the two-argument constructor. The
 * one-argument constructor leaves the defaults, so the ratio stays off.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import co.evrato.mercury.R;

/**
 * An image view that, when aspectRatioEnabled is set in XML, keeps its dominant measured side and
 * derives the other from aspectRatio (height over width when width leads, width over height when
 * height leads).
 */
public class AspectRatioImageView extends AppCompatImageView {

    /**
     * These are the values compared with the dominantMeasurement attribute. Any value other than
     * MEASUREMENT_HEIGHT makes the width lead.
     */
    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    private float aspectRatio = 1f;
    private boolean aspectRatioEnabled = false;
    private int dominantMeasurement = MEASUREMENT_WIDTH;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        aspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, aspectRatio);
        aspectRatioEnabled = a.getBoolean(R.styleable.AspectRatioImageView_aspectRatioEnabled, aspectRatioEnabled);
        dominantMeasurement = a.getInt(R.styleable.AspectRatioImageView_dominantMeasurement, dominantMeasurement);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        // When height leads, width is height times the ratio: height 200 at ratio 1.5 gives width
        // 300. When width leads, height is width times the ratio: width 400 at ratio 0.5625 gives
        // height 225. The float product is truncated.
        if (dominantMeasurement == MEASUREMENT_HEIGHT) {
            setMeasuredDimension((int) (getMeasuredHeight() * aspectRatio), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
        }
    }
}
