package uk.co.evrato.enmasse.core.transport;

/**
 * A connection to the EnMasse server; init sets where it connects before connect is called.
 */
public interface Transport {

    void init(String host, int plainPort, int sslPort, int connectTimeout, int inactivityTimeout);

    /** Connects after delay milliseconds (at once for 0) and reports to the observer. */
    void connect(long delay, TransportObserver observer);

    void disconnect();

    void sendTransportMessage(Object message);
}
