/*
 * Fixed no-connection dialog built on the same general layout, with localized title, message and
 * retry label in place of caller text. It cannot be cancelled by the back key or by taps outside
 * it, so the retry button is the only way out. Pressing that button runs the optional listener and
 * then dismisses the dialog.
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

class NetworkErrorPopup(
    context: Context,
    private val onClickListener: View.OnClickListener?,
    style: Int,
    private val isTablet: Boolean
) : AlertDialog(context, style){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.general_dialog)

        val root = findViewById<View>(R.id.root)
        val title = findViewById<TextView>(R.id.title)
        val text = findViewById<TextView>(R.id.text)
        val dismissButton = findViewById<Button>(R.id.button)


        // Null-safe calls skip any view the layout lacks, but the button is required further down.
        title?.setText(R.string.theme_localizable_network_error_string)
        text?.setText(R.string.theme_localizable_error_no_internet_connection_string)
        dismissButton?.setText(R.string.theme_localizable_retry_string)

        // resize the root layout in a different way depending if we are on tablet or phone
        if(root != null && window !=null ){
            val width = if (isTablet) {
                context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width)
            } else {
                (DeviceTools.getDeviceMetrics(context).widthPixels * 0.9).toInt()
            }
            val params = root.layoutParams
            params.width = width
            root.layoutParams = params
        }

        // Retry has no built-in action: any retry logic lives in the supplied listener, which may
        // be null.
        dismissButton!!.setOnClickListener { view ->
            onClickListener?.onClick(view)
            this.dismiss()
        }
    }
}
