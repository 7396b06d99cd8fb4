/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout mock_reconnect_dialog (the
 * compiler plugin that made them is gone from current Kotlin): the layout's button as a property
 * of the Dialog that shows it, looked up by id.
 */
package kotlinx.android.synthetic.main.mock_reconnect_dialog

import android.app.Dialog
import android.widget.Button
import co.evrato.fancompanion.R

val Dialog.reconnectButton: Button get() = findViewById(R.id.reconnectButton)
