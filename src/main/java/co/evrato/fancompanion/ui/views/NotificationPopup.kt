/*
 * Notification dialog with two buttons that shows a caller-supplied title and message and cannot
 * be cancelled. onCreate fills the notification layout and sizes it for a tablet or a phone. It
 * wires OK to close the dialog and then notify the caller, while the cancel button only closes it.
 */
package co.evrato.fancompanion.ui.views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.evrato.fancompanion.R
import co.evrato.mercury.tools.DeviceTools

class NotificationPopup(
    private val title: String,
    private val message: String,
    context: Context,
    private val onClickListener: View.OnClickListener?,
    style: Int,
    private val isTablet: Boolean
) : AlertDialog(context, style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.dialog_notification)

        val root = findViewById<View>(R.id.root)
        val title = findViewById<TextView>(R.id.title)
        val text = findViewById<TextView>(R.id.text)
        val okButton = findViewById<Button>(R.id.ok)
        val dismissButton = findViewById<Button>(R.id.cancel)

        // The locals named title and text shadow the properties, so this.title and this.message
        // are needed to reach the constructor values.
        title?.text = this.title
        text?.text = this.message
        okButton?.setText(R.string.theme_localizable_ok_string)

        if (root != null && window != null) {

            val width = if (isTablet) {
                context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width)
            } else {
                (DeviceTools.getDeviceMetrics(context).widthPixels * 0.9).toInt()
            }

            val params = root.layoutParams
            params.width = width
            root.layoutParams = params
        }

        if (okButton != null) {
            // Here dismiss comes first, the reverse of GeneralPopup, so the listener runs after
            // the dialog has been told to close.
            okButton.setOnClickListener { view ->
                dismiss()
                onClickListener?.onClick(view)
            }
        }

        if (dismissButton != null) {
            dismissButton.setOnClickListener { dismiss() }
        }
    }
}
