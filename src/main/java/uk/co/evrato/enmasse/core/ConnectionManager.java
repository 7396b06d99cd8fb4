/*
 * Keeps one live transport connection, wraps outgoing strings in the form the transport needs, and
 * splits incoming text frames into single messages for the observer. connect() resets the backoff
 * and turns reconnection on, while disconnect() turns it off so later onScheduleReconnect
 * callbacks do nothing. Each reconnect is started by the transport's onScheduleReconnect callback,
 * which gets a fresh transport from the TransportManager and connects after the current backoff
 * delay. The backoff is told of each success in onConnected and each failure in onFailedToConnect.
 */
package uk.co.evrato.enmasse.core;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.core.transport.websocket.Websocket;
import uk.co.evrato.enmasse.model.Config;
import uk.co.evrato.enmasse.util.Backoff;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class ConnectionManager {

    public interface Observer {
        public void onTransportMessageReceived(String msg);
        public void onTransportFailedToSendMessage(String msg);
        public void onTransportScheduleReconnect(long backoff);
    }

    private TransportManager transportManager;
    private Transport transport;
    /**
     * Written by connect and disconnect and read in onScheduleReconnect, so the atomic flag makes
     * each change visible to the callback.
     */
    private AtomicBoolean reconnectEnabled = new AtomicBoolean(true);
    private Observer observer;
    private Backoff backoff = new Backoff();

    public ConnectionManager(Config config, Observer observer) {
        this.observer = observer;
        transportManager = new TransportManager(config);
    }

    public void connect() {
        ELog.d("Transport", "connect");
        backoff.reset();
        reconnectEnabled.set(true);
        transport = transportManager.getTransport();
        // A delay of 0 makes the first attempt start at once; reconnect passes the backoff
        // instead.
        transport.connect(0, transportObserver);
    }

    public void disconnect() {
        ELog.d("Transport", "disconnect");
        reconnectEnabled.set(false);
        if (transport instanceof Websocket) {
            // Websocket transports are sent a close frame with status 1000, normal closure, before
            // the connection is dropped.
            transport.sendTransportMessage(new CloseWebSocketFrame(1000, null));
        }
        if (transport != null) {
            transport.disconnect();
        }
    }

    /**
     * connect must have run first, since transport is null until then.
     */
    public void send(String msg) {
        if (transport instanceof Websocket) {
            transport.sendTransportMessage(new TextWebSocketFrame(msg));
        } else {
            transport.sendTransportMessage(msg);
        }
    }

    private void reconnect(long backoff) {
        transport = transportManager.getTransport();
        transport.connect(backoff, transportObserver);
    }

    // Splits the received transport data into single messages and passes on the non-empty ones
    private void dispatchReceived(String transportData) {
        // split treats the divider as a regular expression, and adjacent dividers give empty
        // pieces that are skipped below: "a", divider, divider, "b" yields "a", "" and "b", and
        // only "a" and "b" reach the observer.
        String[] receivedMessages = transportData.split(Misc.MESSAGES_DIVIDER);
        for (int i = 0; i < receivedMessages.length; i++) {
            String msg = receivedMessages[i];
            if (msg.length() > 0) {
                if (observer != null) {
                    observer.onTransportMessageReceived(msg);
                }
            }
        }
    }

    private TransportObserver transportObserver = new TransportObserver() {
        @Override
        public void onConnected() {
            ELog.d("Transport", "onTransportConnected");
            backoff.trackSuccess();
        }

        @Override
        public void onDisconnected() {
            ELog.d("Transport", "onTransportDisconnected");
        }

        @Override
        public void onFailedToConnect(String error) {
            ELog.d("Transport", "onTransportFailedToConnect " + (error != null ? error : ""));
            backoff.trackFailure();
        }

        @Override
        public void onIdleTimeout() {
            ELog.d("Transport", "onTransportIdleTimeout");
        }

        @Override
        public void onScheduleReconnect() {
            boolean reconnect = reconnectEnabled.get();
            // This one value is both reported to the observer and used as the reconnect delay;
            // 1500 ms is logged as "1.5s".
            long backoff = ConnectionManager.this.backoff.getBackoff();
            if (reconnect) {
                ELog.d("Transport", "onTransportScheduleReconnect backoff=" + String.format("%.1fs", (float) backoff / 1000f));
                if (observer != null) {
                    observer.onTransportScheduleReconnect(backoff);
                }
                reconnect(backoff);
            }
        }

        @Override
        public void onMessageReceived(Object data) {
            // Only text frames carry messages here; any other data is dropped.
            if (data instanceof TextWebSocketFrame) {
                String transportData = ((TextWebSocketFrame) data).text();
                dispatchReceived(transportData);
            }
        }

        @Override
        public void onMessageSent(Object data) {
            ELog.d("Transport", "onTransportMessageSent");
        }

        @Override
        public void onFailedToSendMessage(Object data, String error) {
            ELog.d("Transport", "onTransportFailedToSendMessage " + error);
            String msg = null;
            // Only a text frame can be turned back into the message string; for any other data msg
            // stays null and the observer is not told.
            if (data instanceof TextWebSocketFrame) {
                msg = ((TextWebSocketFrame) data).text();
            }

            if (observer != null && msg != null) {
                observer.onTransportFailedToSendMessage(msg);
            }
        }

    };
}
