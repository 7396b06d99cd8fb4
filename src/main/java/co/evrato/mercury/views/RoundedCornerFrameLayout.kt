/*
 * Clips a frame layout, background and children alike, to a rounded rectangle whose corner radius
 * comes from the rfl_radius attribute or defaults to 10 pixels.
 */
package co.evrato.mercury.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import co.evrato.mercury.R

class RoundedCornerFrameLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        initAttributes(context, null)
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

    private var cornerRadius = 10f
    private val clipPath: Path = Path()

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerFrameLayout)
            cornerRadius = a.getInteger(
                R.styleable.RoundedCornerFrameLayout_rfl_radius,
                cornerRadius.toInt()
            ).toFloat()
            a.recycle()
        }
        // Without this, a layout with no background skips draw() and only dispatches to its
        // children, so the clip below would never be applied.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The path is rebuilt from the current width and height on every draw, so a resize needs
        // no extra handling.
        clipPath.reset()
        clipPath.addRoundRect(
            rectF,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        // Clipping before super.draw confines the background, content and children to the rounded
        // shape.
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
