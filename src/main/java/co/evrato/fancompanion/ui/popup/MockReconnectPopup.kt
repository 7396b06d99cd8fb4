/*
 * Shows a one-button dialog that notifies a callback and then closes itself.
 */
package co.evrato.fancompanion.ui.popup

import android.content.Context
import android.os.Bundle

import co.evrato.fancompanion.R
import co.evrato.fancompanion.ui.views.BaseAlertDialog

import kotlinx.android.synthetic.main.mock_reconnect_dialog.*

class MockReconnectPopup(context: Context, private val onReconnectClickListener: OnReconnectClickListener) :
    BaseAlertDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mock_reconnect_dialog)
        // A tap notifies the listener first and only then dismisses, so the callback runs while
        // the dialog is still showing.
        reconnectButton.setOnClickListener {
            onReconnectClickListener.onReconnectClick()
            dismiss()
        }
    }


}
