/*
 * Single-button message dialog that cannot be cancelled, with its title, body and button label
 * supplied by the caller. onCreate inflates the general dialog layout and fills in whichever texts
 * were given. It then widens the root to suit a tablet or a phone, and wires the button to run the
 * caller's listener and then close the dialog.
 */
package co.evrato.fancompanion.ui.views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.evrato.fancompanion.R
import co.evrato.mercury.tools.DeviceTools

class GeneralPopup(
    context: Context,
    private val titleText: String?,
    private val bodyText: String?,
    private val buttonText: String?,
    private val onClickListener: View.OnClickListener?,
    style: Int,
    private val isTablet: Boolean
) : AlertDialog(context, style)
{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCancelable(false)

        setContentView(R.layout.general_dialog)

        // A null text leaves the layout's own text in place.
        titleText?.let {
            findViewById<TextView>(R.id.title)?.let { title ->
                title.text = it
            }
        }

        bodyText?.let {
            findViewById<TextView>(R.id.text)?.let { textView ->
                textView.text = it
            }
        }

        buttonText?.let {
            // The layout must contain this button, because the !! lookup throws otherwise.
            findViewById<SelectableButton>(R.id.button)!!.let { button ->
                button.text = it
            }
        }

        // resize the root layout in a different way depending if we are on tablet or phone
        if (findViewById<RelativeLayout>(R.id.root) != null && window != null) {
            // Phone width is 90% of the screen width, truncated: a display 1080 px wide gives 972
            // px.
            val screenSize = if (isTablet) {
                context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width)
            } else {
                (DeviceTools.getDeviceMetrics(context).widthPixels * 0.9).toInt()
            }

            // Set the width of the alert dialog programmatically
            val root = findViewById<RelativeLayout>(R.id.root)!!
            val params = root.layoutParams
            params.width = screenSize
            findViewById<RelativeLayout>(R.id.root)!!.layoutParams = params
        }

        // The caller's listener runs before dismiss, so it runs while the dialog is still showing.
        findViewById<SelectableButton>(R.id.button)!!.setOnClickListener { view ->
            onClickListener?.onClick(view)
            this.dismiss()
        }
    }
}
