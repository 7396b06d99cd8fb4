/*
 * Told by MockDisconnectPopup how long, in milliseconds, the connection is to stay down.
 */
package co.evrato.fancompanion.ui.popup

interface OnDisconnectConfirmed {
    fun onDisconnect(disconnectTimeMillis: Long)
}
