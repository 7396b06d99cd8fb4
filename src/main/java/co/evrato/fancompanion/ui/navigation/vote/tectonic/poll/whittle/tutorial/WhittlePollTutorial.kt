/*
 * Drives a paged tutorial inside a base layout. It fills in the title, links a pager indicator and
 * the pager to a step adapter, and relabels one continue button as the page changes. On any page
 * but the last, the button moves forward one page. On the last page it records that the tutorial
 * was shown, rewinds the pager, hides this controller and asks the shared listener to pick the
 * next screen.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener
import co.evrato.fancompanion.ui.views.SelectableButton
import co.evrato.mercury.tools.PrefsTools

import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator

class WhittlePollTutorial(context: Activity, baseLayout: View, tectonicCommonListener: TectonicCommonListener) :
        BaseTectonicController(context, baseLayout, tectonicCommonListener) {

    init {
        baseLayout.findViewById<TextView>(R.id.tutorialTitle).text =
            AppSettings.getString("tectonic_whittle_poll_tutorial_title")

        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).apply {
            text = AppSettings.getString("tectonic_whittle_poll_tutorial_next")
        }

        baseLayout.findViewById<IndefinitePagerIndicator>(R.id.tutorialIndicator)
            .attachToViewPager(baseLayout.findViewById<ViewPager>(R.id.tutorialPager))

        // One adapter instance serves the pager and both listeners, so adapter.count is the page
        // total used for every last-page check.
        val adapter = WhittlePollTutorialPagerAdapter(context)

        baseLayout.findViewById<ViewPager>(R.id.tutorialPager).adapter = adapter

        baseLayout.findViewById<ViewPager>(R.id.tutorialPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    //intentionally empty
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    /*intentionally not implemented*/
                }

                override fun onPageSelected(position: Int) {
                    // With three step constants the count is 3, so only position 2 shows the start
                    // label. Any other page restores the next label, including when the pager is
                    // rewound to 0.
                    if (position == adapter.count - 1) {
                        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).apply {
                            text = AppSettings.getString("tectonic_whittle_poll_tutorial_start_pairing")
                        }
                    } else {
                        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).apply {
                            text = AppSettings.getString("tectonic_whittle_poll_tutorial_next")
                        }
                    }
                }
            })

        baseLayout.findViewById<SelectableButton>(R.id.tutorialButtonContinue).setOnClickListener {
            // The current item is read at click time, so after a swipe to the last page, this tap
            // finishes the tutorial.
            if (baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem == adapter.count - 1) {
                PrefsTools.writeBoolean("howto_already_shown", true)
                // Rewinding before hiding means a later show starts at step one, and the page
                // change back to 0 resets the button label through onPageSelected.
                baseLayout.findViewById<ViewPager>(R.id.tutorialPager).setCurrentItem(0)
                hide()
                // The preference is written before this call, so the flag is already stored when
                // the listener chooses a screen.
                tectonicCommonListener.chooseScreenToShow()
            } else {
                // This branch never runs on the last page, so the next index always stays within
                // the adapter's range.
                baseLayout.findViewById<ViewPager>(R.id.tutorialPager).setCurrentItem(baseLayout.findViewById<ViewPager>(R.id.tutorialPager).currentItem + 1)
            }
        }

    }
}
