/*
 * Picks the type label of a content cell from its content type, with the label drawables the
 * latest grid's cells use; a type with no label of its own gets the trivia one, as in the grid.
 */
package co.evrato.fancompanion.util

import android.widget.ImageView
import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.LViSBridge.ContentType

object LabelsHelper {

    fun setElementLabel(contentType: String?, labelView: ImageView) {
        labelView.setImageResource(when (contentType) {
            ContentType.VIDEO -> R.drawable.label_video
            ContentType.ARTICLE -> R.drawable.label_article
            ContentType.GALLERY -> R.drawable.label_gallery
            ContentType.SWINGOMETER -> R.drawable.label_swingometer
            ContentType.SWIPER -> R.drawable.label_swipe_poll
            ContentType.MULTI_QUIZ -> R.drawable.label_quiz
            ContentType.POLL -> R.drawable.label_poll
            else -> R.drawable.label_trivia
        })
    }
}
