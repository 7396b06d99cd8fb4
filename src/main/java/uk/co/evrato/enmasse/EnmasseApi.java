package uk.co.evrato.enmasse;

import uk.co.evrato.enmasse.model.Message;

/**
 * The observer passed to open receives updates on the state of the connection.
 */
public interface EnmasseApi {

    /**
     * Create a new EnMasse connection.
     *
     * @param channel The EnMasse channel to join.
     * @param observer Receives updates on the state of the EnMasse connection
     */
    public void open(String channel, EnmasseObserver observer);

    /** Destroy the underlying EnMasse connection */
    public void close();

    /** Set root path to cache all data in. */
    public void setCacheDir(String cacheDir);

    /** Sets whether a websocket is used to connect. */
    public void setWssSupport(boolean support);

    /** Send a message over the EnMasse connection. */
    public void send(Message msg);

    /** Returns the current session id. */
    public String getSessionId();

    /** Subscribes to a channel. */
    public void subscribe(String channel);

    /** Unsubscribes to a channel. */
    public void unsubscribe(String channel);

    /** Authorises the device with a User ID. */
    public void signIn(String userId, long expiryStampSecs, String signedParams);

    /**
     * The return value is a long; this interface does not fix its unit or epoch.
     */
    public long getServerTime();

}
