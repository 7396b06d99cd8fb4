/*
 * Extends the Fotoapparat camera preview so that, after the parent measures it, one side is kept
 * and the other is recomputed from aspectRatio. Each constructor sets the three properties, either
 * from fixed defaults or from the view's XML attributes, and onMeasure reads them on every layout
 * pass.
 */
package co.evrato.mercury.selfie

import android.content.Context
import android.util.AttributeSet
import com.selfie.selfie.R
import io.fotoapparat.view.CameraView

class AspectRatioCameraView : CameraView {
    constructor(context: Context) : super(context) {
        // Views created in code get a ratio of 0.5625 with height leading, the same as the XML
        // defaults below.
        aspectRatio = 0.5625f
        aspectRatioEnabled = true
        dominantMeasurement = MEASUREMENT_HEIGHT
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioCameraView)
        aspectRatio = a.getFloat(R.styleable.AspectRatioCameraView_cam_aspectRatio, 0.5625f)
        aspectRatioEnabled =
            a.getBoolean(R.styleable.AspectRatioCameraView_cam_aspectRatioEnabled, true)
        dominantMeasurement =
            a.getInt(R.styleable.AspectRatioCameraView_cam_dominantMeasurement, MEASUREMENT_HEIGHT)
        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioCameraView)
        aspectRatio = a.getFloat(R.styleable.AspectRatioCameraView_cam_aspectRatio, 0.5625f)
        aspectRatioEnabled =
            a.getBoolean(R.styleable.AspectRatioCameraView_cam_aspectRatioEnabled, true)
        dominantMeasurement =
            a.getInt(R.styleable.AspectRatioCameraView_cam_dominantMeasurement, MEASUREMENT_HEIGHT)
        a.recycle()
    }

    /**
     * These initialisers run before each secondary constructor body, so the values the
     * constructors assign always replace them.
     */
    var aspectRatioEnabled: Boolean = false
    var aspectRatio: Float = 0f
    var dominantMeasurement: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent measurement runs first so that measuredWidth and measuredHeight hold the
        // sizes to keep; when the ratio is disabled, they stay unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!aspectRatioEnabled) {
            return
        }
        val resizedWidth: Int
        val resizedHeight: Int
        // Any dominantMeasurement other than the two companion constants throws here, during
        // layout.
        when (dominantMeasurement) {
            MEASUREMENT_WIDTH -> {
                resizedWidth = measuredWidth
                resizedHeight = (resizedWidth * aspectRatio).toInt()
            }
            // When height leads, a measured height of 1920 gives a width of 1920 × 0.5625 = 1080,
            // with toInt dropping any fraction.
            MEASUREMENT_HEIGHT -> {
                resizedHeight = measuredHeight
                resizedWidth = (resizedHeight * aspectRatio).toInt()
            }
            else -> throw IllegalStateException("Unknown measurement with ID $dominantMeasurement")
        }
        setMeasuredDimension(resizedWidth, resizedHeight)
    }


    companion object {
        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1
    }
}
