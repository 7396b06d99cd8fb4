/*
 * Shows an end-of-video panel with the finished video's image, which can be tapped to watch it
 * again, and a carousel of recommended items loaded by a tag from AppSettings. The host must call
 * setEndedVideo before the view is created, because onViewCreated loads its image and onDataLoaded
 * uses its id to leave it out of the carousel. onViewCreated starts the load with this fragment as
 * the listener. onDataLoaded then inflates one cell per kept item into the row container. Taps on
 * the image, on see-all and on the cells are all routed to HomeActivity's latestFragment.
 */
package co.evrato.fancompanion.ui.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.injection.DaggerComponentFactory
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.DiscoverElement
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.mercury.tools.DeviceTools
import co.evrato.mercury.tools.UrlTools
import co.evrato.mercury.views.ImageScaleView
import com.squareup.picasso.Picasso
import javax.inject.Inject
import uk.co.evrato.lvis.model.elements.base.Element

class RecommendedVideosFragment : Fragment(), View.OnClickListener, DiscoverElementsHelper.DiscoverElementsLoadingListener {

    /**
     * Read from AppSettings in onViewCreated; when it is null, no carousel load starts and a see-all
     * tap does nothing.
     */
    private var recommendedVideoTag: String? = null
    private var recommendedVideoOrderBy: String? = null

    /**
     * Set by the host; when it is null, the image stays empty and no item is excluded from the
     * carousel.
     */
    private var endedVideo: GridCell? = null

    @Inject
    lateinit var topicsHelper: TopicsHelper

    /**
     * Maximum number of cells the carousel shows; at zero, onDataLoaded adds none.
     */
    private var recommendedVideoCarouselItems = 0
    
    /**
     * topicsHelper is filled only when RMApplication has a component factory at attach time, and
     * onDataLoaded needs it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val daggerComponentFactory: DaggerComponentFactory? = RMApplication.daggerComponentFactory
        if (daggerComponentFactory != null) {
            daggerComponentFactory.initAppComponent().inject(this)
        }
    }

    override fun onClick(v: View) {

        // Returns early when the fragment is detached or HomeActivity has no latest fragment,
        // since every action is handed to that fragment; the cast assumes the host is a
        // HomeActivity.
        if (activity == null || (activity as HomeActivity).latestFragment == null) {
            return
        }

        when (v.id) {
            R.id.video_image_view -> if (endedVideo != null) {
                if (endedVideo!!.element != null) {
                    (activity as HomeActivity).latestFragment!!.showElement(endedVideo)
                }
            }
            // See-all opens the full listing for the tag, with the same ordering and the
            // more-for-you title.
            R.id.see_all -> if (recommendedVideoTag != null) {
                (activity as HomeActivity).latestFragment!!.showSeeAllFragment(null, recommendedVideoTag,
                        recommendedVideoOrderBy,
                        true, AppSettings.getString("theme_localizable_more_for_you_string"))
            }
            else -> {
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout root's layout attributes are not applied.
        return inflater.inflate(R.layout.fragment_recommended_videos, null)
    }

    @SuppressLint("InflateParams")
    override fun onDataLoaded(discoverElements: List<DiscoverElement>) {
        // Elements that arrive without an event get it resolved from their eventId before topic
        // filtering.
        for (discoverElement in discoverElements) {
            if (discoverElement.event == null) {
                discoverElement.event = DiscoverElementsHelper.getEvent(discoverElement.eventId)
            }
        }

        val discoverElementsFiltered: List<DiscoverElement> = topicsHelper.filterDiscoverElements(discoverElements)

        val rootView = view ?: return
        val layoutInflater = LayoutInflater.from(context)

        val rowContainerView = rootView.findViewById<LinearLayout>(R.id.discover_row_container)
        // Base horizontal gap of 5 dp in pixels; edge cells get three times this.
        val margin = DeviceTools.dpToPx(5f).toInt()

        // Id of the ended video, so it is not offered again; -1 when there is none
        var endedGridCellElementId: Any? = -1
        if (endedVideo != null) {
            if (endedVideo!!.element != null) {
                val element: Element = endedVideo!!.element
                endedGridCellElementId = element.id
            }
        }

        // position counts the cells actually added, separately from index, so a skipped ended
        // video does not use up a slot. For example, with a limit of 5 and six items where the
        // ended video is at index 2, indices 0, 1, 3, 4 and 5 fill positions 0 to 4.
        var position = 0
        for (index in 0 until discoverElementsFiltered.size) {
            if (position >= recommendedVideoCarouselItems) {
                break
            }
            if (endedGridCellElementId == discoverElementsFiltered[index].elementId) {
                continue
            }
            val item = discoverElementsFiltered[index]

            val discoverCell = layoutInflater.inflate(R.layout.discover_cell, null)

            val discoverImageView = discoverCell.findViewById<ImageView>(R.id.cell_image)
            val discoverLabel = discoverCell.findViewById<TextView>(R.id.cell_text)
            val cellLabelIcon = discoverCell.findViewById<ImageView>(R.id.cell_type_label)
            val discoverCreativeLayerTop = discoverCell
                    .findViewById<ImageScaleView>(R.id.discover_creative_layer_top)
            val discoverCreativeLayerBottom = discoverCell
                    .findViewById<ImageScaleView>(R.id.discover_creative_layer_bottom)

            Picasso.with(context).load(UrlTools.fixUrl(item.heroImageUrl))
                    .into(discoverImageView)

            discoverLabel.text = item.title
            // The content type picks the creative overlays: the video pair, the editorial pair
            // (article or gallery) or the generic element pair.
            val videoCreative = item.contentType == "video"
            val editorialCreative = item.contentType == "article" || item.contentType == "image_gallery"
            if (videoCreative) {
                discoverCreativeLayerTop.setImageResource(R.drawable.theme_discover_video_creative_top_image)
                discoverCreativeLayerBottom.setImageResource(R.drawable.theme_discover_video_creative_bottom_image)
            } else if (editorialCreative) {
                discoverCreativeLayerTop.setImageResource(R.drawable.theme_discover_editorial_creative_top_image)
                discoverCreativeLayerBottom.setImageResource(R.drawable.theme_discover_editorial_creative_bottom_image)
            } else {
                discoverCreativeLayerTop.setImageResource(R.drawable.theme_discover_element_creative_top_image)
                discoverCreativeLayerBottom.setImageResource(R.drawable.theme_discover_element_creative_bottom_image)
            }
            LabelsHelper.setElementLabel(item.contentType, cellLabelIcon)

            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // The first cell gets a 15 dp left margin and the fifth (position 4) a 15 dp right
            // margin; all other sides use 5 dp.
            layoutParams.setMargins(if (position == 0) margin * 3 else margin,
                    0,
                    if (position == 4) margin * 3 else margin,
                    0)
            discoverCell.layoutParams = layoutParams

            rowContainerView.addView(discoverCell)
            position++

            discoverCell.setOnClickListener { showDiscoverElement(item) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty listener makes the root consume taps, so they do not fall through to views
        // underneath.
        view.setOnClickListener { }

        // Must be read before the load below, which requests this many plus one, so that dropping
        // the ended video can still fill the carousel.
        recommendedVideoCarouselItems = AppSettings.getRecommendedVideoCarouselItems()

        val videoImageView = view.findViewById<ImageView>(R.id.video_image_view)
        if (endedVideo != null) {
            if (endedVideo!!.element != null) {
                Picasso.with(context).load(UrlTools.fixUrl(LViSBridge.Parser.getDataTitleImage(endedVideo!!.element))).into(videoImageView)
            }
        }

        val watchAgainTextView = view.findViewById<TextView>(R.id.watch_again)
        watchAgainTextView.text = AppSettings.getString("theme_localizable_watch_again_string")

        val label = view.findViewById<TextView>(R.id.label)
        label.text = AppSettings.getString("theme_localizable_more_for_you_string")

        val seeAllText = view.findViewById<TextView>(R.id.see_all)
        seeAllText.text = AppSettings.getString("theme_localizable_see_all_string")
        seeAllText.setOnClickListener(this)

        recommendedVideoTag = AppSettings.getRecommendedVideoTag()
        recommendedVideoOrderBy = AppSettings.getRecommendedVideoOrderBy()

        recommendedVideoTag?.let {
            // The fragment is the listener, so results arrive in onDataLoaded; with no tag there
            // is no request and the carousel stays empty.
            DiscoverElementsHelper.loadDiscoverElementsByTag(it, recommendedVideoCarouselItems + 1, AppSettings.getRecommendedVideoOrderBy(), this)
        }

        videoImageView.setOnClickListener(this)
    }

    fun showDiscoverElement(discoverElement: DiscoverElement) {
        // The grid cell is resolved through a listener; once it is found, the element is shown and
        // the click tracked only if the fragment is still attached.
        DiscoverElementsHelper.getGridCell(discoverElement, object : DiscoverElementsHelper.DiscoverElementsSearcherListener {
            override fun onElementFound(cell: GridCell?) {
                if (activity != null) {
                    (activity as HomeActivity).latestFragment!!.showElement(cell)
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMoreVideoClick(discoverElement.title))
                }
            }
        })
    }

    /**
     * Call this before the view is created; later calls do not update the image or a carousel that
     * is already built.
     */
    fun setEndedVideo(endedVideo: GridCell) {
        this.endedVideo = endedVideo
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
