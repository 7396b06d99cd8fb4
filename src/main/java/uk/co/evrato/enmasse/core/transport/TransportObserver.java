/*
 * Callbacks a Transport makes through its connection lifecycle: connecting, disconnecting,
 * failure, idle timeout and reconnect scheduling. It also calls back for each message received,
 * sent or failed to send.
 */
package uk.co.evrato.enmasse.core.transport;

/**
 * Receives the events of a {@link Transport}.
 */
public interface TransportObserver {

    void onConnected();

    void onDisconnected();

    void onFailedToConnect(String error);

    void onIdleTimeout();

    void onScheduleReconnect();

    void onMessageReceived(Object data);

    void onMessageSent(Object data);

    void onFailedToSendMessage(Object data, String error);
}
