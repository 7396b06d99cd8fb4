/*
 * Gives the tutorial pager one inflated page per step constant, in declaration order. Each page's
 * image, title and subtitle come from that step.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter

import co.evrato.fancompanion.R

class WhittlePollTutorialPagerAdapter(private val mContext: Context) : PagerAdapter() {

    /**
     * Removes the page view that instantiateItem added, because that same view is the key object
     * the pager passes back here.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return WhittlePollTutorialSteps.values().size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return WhittlePollTutorialSteps.values()[position].title
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val step: WhittlePollTutorialSteps = WhittlePollTutorialSteps.values()[position]

        // Inflated with attachToRoot false so that the container's layout params apply without
        // attaching. It is then added by hand below, and the view itself is returned as the page
        // key.
        val layout: ViewGroup =
            LayoutInflater.from(mContext).inflate(R.layout.view_tectonic_poll_whittle_tutorial_step, collection, false) as ViewGroup
        layout.findViewById<AppCompatImageView>(R.id.stepImage).setImageResource(step.imageResId)
        layout.findViewById<TextView>(R.id.stepTitle).text = step.title
        layout.findViewById<TextView>(R.id.stepSubtitle).text = step.subtitle
        collection.addView(layout)

        return layout
    }

    /**
     * A plain identity check is enough because instantiateItem returns the page view itself as its
     * key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
