/*
 * Value object carrying whether a connection is up and a free-form connection type string. Both
 * are set once by the constructor and read through getters, with a toString for logging.
 */
package com.sybenor.android.sdk.event;

public class ConnectivityEvent {
    private static String TAG = "ConnectivityEvent";
    boolean connected;
    String connectionType;

    public ConnectivityEvent(boolean connected, String connectionType) {
        this.connected = connected;
        this.connectionType = connectionType;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getConnectionType() {
        return connectionType;
    }

    @Override
    public String toString() {
        return "ConnectivityEvent{" +
                "connected=" + connected +
                ", connectionType='" + connectionType + '\'' +
                '}';
    }
}
