/*
 * Gives every activity a shared way to show one modal popup at a time. showGeneralPopup runs on
 * the UI thread and replaces any visible GeneralPopup with a new one. showNoNetworkErrorDialog
 * fills that popup with localized network-error texts and a retry button.
 */
package co.evrato.fancompanion.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.views.GeneralPopup

abstract class BaseActivity : AppCompatActivity() {
    /**
     * The most recently shown popup, kept so the next call can dismiss it first; it is only read
     * and written inside runOnUiThread.
     */
    private var popup: GeneralPopup? = null

    fun showGeneralPopup(title: String, body: String, buttonText: String, onClickListener: View.OnClickListener?) {
        runOnUiThread {
            // A finishing activity gets no popup, so no dialog is attached to a window that is
            // going away.
            if (!isFinishing) {
                val oldPopup = popup
                if (oldPopup != null) {
                    if (oldPopup.isShowing) {
                        oldPopup.dismiss()
                    }
                }
                popup = GeneralPopup(this, title, body, buttonText, onClickListener, R.style.DialogTheme, RMApplication.isTablet)

                popup?.window?.attributes?.windowAnimations = R.style.DialogAnimation

                popup?.show()
            }
        }
    }

    fun showNoNetworkErrorDialog(retryListener: View.OnClickListener) {
        val networkErrorTitle = getString(R.string.theme_localizable_network_error_string)
        val noInternetBody = getString(R.string.theme_localizable_error_no_internet_connection_string)
        val retryText = getString(R.string.theme_localizable_retry_string)
        showGeneralPopup(networkErrorTitle, noInternetBody, retryText, retryListener)
    }
}
