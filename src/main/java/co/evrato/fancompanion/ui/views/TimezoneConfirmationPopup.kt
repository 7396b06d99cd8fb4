/*
 * Asks the user to confirm a timezone change, and always hands control back through the
 * check-completed listener, whichever button is pressed. The texts come from AppSettings string keys
 * rather than resources, and the notification layout supplies the views. Because the dialog cannot
 * be cancelled, one of the two buttons must be tapped before proceed runs.
 */
package co.evrato.fancompanion.ui.views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.ui.topics.TimeZonesHelper
import co.evrato.mercury.tools.DeviceTools

class TimezoneConfirmationPopup(context: Context,
                                private val onConfirmClickListener: View.OnClickListener?,
                                private val checkCompletedListener: TimeZonesHelper.CheckCompletedListener,
                                style: Int,
                                private val isTablet:Boolean) : AlertDialog(context,style) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCancelable(false)
        //inflate you layout xml
        setContentView(R.layout.dialog_notification)
        //get view objects
        val root = findViewById<View>(R.id.root)
        // These are hard casts: if any of these views is missing from the layout, onCreate throws
        // here instead of skipping it.
        val title = findViewById<View>(R.id.title) as TextView
        val text = findViewById<View>(R.id.text) as TextView
        val confirmButton = findViewById<View>(R.id.ok) as Button
        val dismissButton = findViewById<View>(R.id.cancel) as Button

        val titleText = AppSettings.getString("timezone_change_title")
        val subtitle = AppSettings.getString("timezone_change_body")
        val acceptButton = AppSettings.getString("timezone_accept_button")
        val declineButton = AppSettings.getString("timezone_decline_button")

        //set proper texts
        title.text = titleText
        text.text = subtitle
        confirmButton.text = acceptButton
        dismissButton.text = declineButton

        // resize the root layout in a different way depending if we are on tablet or phone
        if (root != null && window != null) {

            val width: Int
            if (isTablet) {
                // Tablets use the extra-wide dialog dimension, wider than the other popups use;
                // phones get 90% of the screen width.
                width = context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width_extra)
            } else {
                width = (DeviceTools.getDeviceMetrics(context).widthPixels * 0.9).toInt()
            }
            val params = root.layoutParams
            params.width = width
            root.layoutParams = params

        }

        //set click listeners
        confirmButton.setOnClickListener { view ->
            dismiss()
            // Accept runs the optional confirm listener before proceed, so the caller hears of the
            // accept before the check is reported complete.
            onConfirmClickListener?.onClick(view)
            checkCompletedListener.proceed()
        }

        // Decline skips the confirm listener but still calls proceed, so the check goes on either
        // way.
        dismissButton.setOnClickListener { view ->
            dismiss()
            checkCompletedListener.proceed()
        }
    }
}
