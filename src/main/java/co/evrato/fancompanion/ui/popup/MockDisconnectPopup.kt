/*
 * Shows a dialog that takes a delay in seconds and reports it to a callback in milliseconds;
 * cancel just closes it. The entry field also gets focus and keyboard handling so that typing
 * works inside the alert window.
 */
package co.evrato.fancompanion.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import co.evrato.fancompanion.R
import co.evrato.fancompanion.ui.views.BaseAlertDialog

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.mock_disconnect_dialog.*

class MockDisconnectPopup(context: Context, private val onDisconnectConfirmed: OnDisconnectConfirmed) :
    BaseAlertDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mock_disconnect_dialog)
        cancelButton.setOnClickListener { dismiss() }
        disconnectButton.setOnClickListener {
            // An empty field skips the callback but the dialog still dismisses. Otherwise the text
            // is read as whole seconds, so 30 becomes 30000 ms passed to onDisconnect.
            val disconnectTimeString = disconnectTimeEditText.text.toString()
            if (disconnectTimeString.isNotEmpty()) {
                onDisconnectConfirmed.onDisconnect(TimeUnit.SECONDS.toMillis(disconnectTimeString.toLong()))
            }
            dismiss()
        }
        disconnectTimeEditText.setOnClickListener { showKeyboard(disconnectTimeEditText, context) }
        disconnectTimeEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus && disconnectTimeEditText.isEnabled && disconnectTimeEditText.isFocusable) {
                    // Posting puts the keyboard request on the view's queue, so it runs after the
                    // focus change has finished.
                    disconnectTimeEditText.post { ->
                        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(disconnectTimeEditText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }

        // Clearing these window flags lets the dialog take focus and lets the soft keyboard attach
        // to the text field.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    fun showKeyboard(text: EditText?, context: Context) {
        // Dropping and then retaking focus makes the focus listener fire again with hasFocus true,
        // in addition to the toggle below.
        text?.clearFocus();
        text?.requestFocus();
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
