/*
 * Guards and drives the developer menu for a host activity. The tap listener counts rapid taps on
 * whatever view it is attached to, and the tenth tap within the time window shows a PIN dialog. A
 * matching PIN adds DevMenuFragment to fragment_container on the back stack and snapshots the
 * current topic subscriptions. closeDevMenu pops the fragment and tells the OnCloseListener
 * whether subscriptions differ from that snapshot, so openDevMenu must have run on this instance
 * before a close can compare.
 */
package co.evrato.fancompanion.ui.navigation.developer

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import co.evrato.fancompanion.R
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.mercury.tools.ListTools

class DevMenuHelper(val context: Activity,
                    private val fragmentManager: FragmentManager,
                    private val topicsHelper: TopicsHelper) {

    /**
     * Set in openDevMenu; if a close reaches the comparison before it is set, the access throws
     * and closeDevMenu's catch returns false.
     */
    private lateinit var subscriptionsBeforeOpenDevMenu: List<String>

    private var lastTapTime = 0L
    private var numberOfTaps = 0

    private val devMenuTapListener = object : View.OnClickListener {

        override fun onClick(v: View?) {
            val thisTapTime = System.currentTimeMillis()
            // lastTapTime marks the first tap of a series and later taps don't move it, so all ten
            // taps must fall within 3000 ms of that first tap. For example, taps at 0, 300 … 2700
            // ms reach ten, while a tap at 3500 ms restarts the count at 1.
            if (lastTapTime == 0L ||
                thisTapTime - lastTapTime > CLICK_ACTION_THRESHOLD) {
                lastTapTime = thisTapTime
                numberOfTaps = 1
            }
            else {
                numberOfTaps++
            }

            if (numberOfTaps == 10) {
                // After the reset, a tap within 3000 ms of the old lastTapTime still counts on
                // from zero.
                numberOfTaps = 0
                showPinDialog()
            }
        }
    }

    private var onCloseListener: OnCloseListener? = null

    fun isDevMenuOpen(): Boolean {
        return fragmentManager.findFragmentById(R.id.fragment_container) is DevMenuFragment
    }

    private fun areSubscriptionsEqual(left: List<String>, right: List<String>): Boolean {
        // Sorting first makes the check ignore order, so ["b","a"] and ["a","b"] count as equal.
        return ListTools.isEqual(left.sorted(), right.sorted())
    }

    fun getDevMenuTapListener(): View.OnClickListener = devMenuTapListener

    fun setOnCloseListener(listener: OnCloseListener) {
        this.onCloseListener = listener
    }

    // Main methods

   private fun openDevMenu() {
        // Prevents stacking a second menu and overwriting the snapshot while one is already
        // showing.
        if(isDevMenuOpen()) return

        subscriptionsBeforeOpenDevMenu = topicsHelper.subscriptionManager.getSubscriptionsList()

        val fragment = DevMenuFragment.newInstance()
        val transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right,
            R.anim.slide_out_left)

        transaction.add(R.id.fragment_container, fragment, DevMenuFragment::class.java.simpleName)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun closeDevMenu(): Boolean {
        try {
            if (fragmentManager.findFragmentById(R.id.fragment_container)
                    is DevMenuFragment) {
                // popBackStack is asynchronous, so the fragment may still be in the container
                // while the listener below runs.
                fragmentManager.popBackStack()

                onCloseListener?.let { listener ->
                    val isSubscriptionsEqual =
                        areSubscriptionsEqual(subscriptionsBeforeOpenDevMenu, topicsHelper.subscriptionManager.getSubscriptionsList())
                    listener.proceed(isSubscriptionsEqual)
                }

                return true
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        // False means either no DevMenuFragment was in the container or an exception was printed.
        return false
    }

    // Pin dialog

   private fun showPinDialog() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_dev_menu, null)

        val dialogBuilder = AlertDialog.Builder(context, R.style.DialogTheme)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton(R.string.theme_localizable_ok_string,
            DialogInterface.OnClickListener { dialog, _ ->
                val inputText = dialogView.findViewById<EditText>(R.id.et_dev_menu)
                val pin = inputText.text.toString()
                // A wrong PIN just closes the dialog, with no message.
                if (pin.contentEquals(AUTH_PIN)) {
                    openDevMenu()
                }

                dialog.dismiss()
            })

        dialogBuilder.setNegativeButton(R.string.theme_localizable_cancel_string,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        // With cancel turned off, only the two buttons can close the dialog.
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()

        dialog.show()
    }

    interface OnCloseListener {

        fun proceed(isSubscriptionsTheSame: Boolean)

    }

    companion object {
        // Maximum time in ms between the first tap of a series and the following ones
        private const val CLICK_ACTION_THRESHOLD = 3000L
        private const val AUTH_PIN = "1111111"
    }

}
