/*
 * Clips an image view, including its background and image, to a rounded rectangle with an 18-pixel
 * default radius that the riv_radius attribute can override.
 */
package co.evrato.mercury.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import co.evrato.mercury.R

class RoundedCornerImageView : AppCompatImageView {
    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    private var cornerRadius = 18f
    private var clipPath: Path = Path()

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // Views created in code pass null here and keep the 18-pixel default.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView)
            cornerRadius = a.getInteger(
                R.styleable.RoundedCornerImageView_riv_radius,
                cornerRadius.toInt()
            ).toFloat()
            a.recycle()
        }
    }

    /**
     * The rounded path is rebuilt from the view's current size each frame and applied before
     * super.draw, so everything the image view paints is cut to its corners.
     */
    override fun draw(canvas: Canvas) {
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAttributes(context, attrs)
    }
}
