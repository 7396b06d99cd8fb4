/*
 * Supplies ViewPager pages for one gallery item's media list, one inflated page per entry. Each
 * page holds both an image view and a grid video player, and only one of them is shown, chosen by
 * the entry's type. Video entries hand their URL to the player through its tag, and all other
 * entries load the URL into the image with Picasso. Both views on every page are sized with the
 * ratio passed to the constructor, so all pages share one shape.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import co.evrato.fancompanion.R
import co.evrato.fancompanion.model.InstagramDataModel
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView
import co.evrato.mercury.views.SimpleAspectRatioImageView

import com.squareup.picasso.Picasso

class InstagramPagerAdapter(private val context: Context, private val media: ArrayList<InstagramDataModel.InstagramGalleryItem>, private val currentRatio: Float) : PagerAdapter() {

    override fun getCount(): Int {
        return media.size
    }

    fun getItem(position: Int) = media[position]

    /**
     * instantiateItem returns the inflated page view itself, so identity comparison is enough to
     * match a page to its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val url = media[position].url
        // Inflated with attachToRoot false so that the explicit addView below is the only time the
        // page is attached to the pager.
        val layout = (inflater.inflate(R.layout.view_instagram_subitem, collection, false) as ViewGroup).apply {
            val image = findViewById<SimpleAspectRatioImageView>(R.id.instagram_sub_image)
            val player = findViewById<GridVideoPlayerView>(R.id.instagram_sub_player_view)
            image.setAspectRatio(currentRatio)
            player.videoSurfaceView.setAspectRatio(currentRatio)
            player.setMuteIconRes(R.drawable.theme_latest_general_element_mute_icon)
            player.setUnmuteIconRes(R.drawable.theme_latest_general_element_unmute_icon)
            player.setMuteIconPadding(R.dimen.theme_latest_general_element_mute_icon_padding_dimen)

            // Only VIDEO uses the player. IMAGE, CAROUSEL and a null type all fall through to the
            // Picasso branch.
            if (media[position].type == InstagramMediaType.VIDEO) {
                image.visibility = View.GONE
                player.tag = url
                // The tag is set once now and again in the posted block, where the player is also
                // made visible, so both are applied after the current layout pass.
                player.post {
                    player.tag = url
                    player.visibility = View.VISIBLE
                }
            } else {
                image.visibility = View.VISIBLE
                player.visibility = View.GONE
                Picasso.with(context).load(url).into(image)
            }
        }

        // Gives every page a tag unique within this pager, for example "inst2" for position 2.
        layout.tag = "inst$position"

        collection.addView(layout)

        return layout
    }
}
