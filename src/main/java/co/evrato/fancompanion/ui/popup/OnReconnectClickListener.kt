/*
 * Told by MockReconnectPopup when its reconnect button is tapped.
 */
package co.evrato.fancompanion.ui.popup

interface OnReconnectClickListener {
    fun onReconnectClick()
}
