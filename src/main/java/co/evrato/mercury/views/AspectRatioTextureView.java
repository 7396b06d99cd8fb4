package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A video surface whose height is its measured width times the aspect ratio (video height over
 * width, 0.5625 for 1920x1080). Until a ratio is set it measures like a texture view.
 */
public class AspectRatioTextureView extends TextureView {

    private float aspectRatio;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
        }
    }
}
