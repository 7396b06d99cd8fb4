/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout mock_disconnect_dialog (the
 * compiler plugin that made them is gone from current Kotlin): each view id of the layout as a
 * property of the Dialog that shows it, looked up by id.
 */
package kotlinx.android.synthetic.main.mock_disconnect_dialog

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import co.evrato.fancompanion.R

val Dialog.cancelButton: Button get() = findViewById(R.id.cancelButton)
val Dialog.disconnectButton: Button get() = findViewById(R.id.disconnectButton)
val Dialog.disconnectTimeEditText: EditText get() = findViewById(R.id.disconnectTimeEditText)
