package com.sybenor.android.sdk.js;

import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.utils.KeyPinStore;

/**
 * A wrapper class around AsyncHttpClient's WebSocket class.
 */

public class WebSocket {
    /**
     * The tag is taken from the class name, so every log line from this wrapper shares it.
     */
    private String TAG = WebSocket.class.getSimpleName();

    public static boolean SSL_OVERRIDE;

    /**
     * Callbacks run from the connect callback, from the socket's closed callback and from close().
     * onError carries a close code such as CLOSE_ABNORMAL.
     */
    interface SocketListener
    {
        void onOpen();
        void onClose();
        void onError(String error, int code);
        void onMessage(String data);
    }

    /**
     * 	The default WebSocket closure code, this indicates that the purpose for which the connection was established has been fulfilled.
     */
    public static final int CLOSE_NORMAL = 1000;

    /**
     * This code indicates that an endpoint is 'going away', such as a server shutting down or a browser having navigated away from a page.
     */
    public static final int CLOSE_GOING_AWAY = 1001;

    /**
     * 	This code indicates that an endpoint is terminating the connection due to a protocol error.
     */
    public static final int CLOSE_PROTOCOL_ERROR = 1002;

    /**
    * 	This code indicates that an endpoint is terminating the connection because it has received a type of data it cannot accept (e.g., an endpoint that understands only text data MAY send this if it receives a binary message).
    */
    public static final int CLOSE_UNSUPPORTED = 1003;

    /**
     * 	This indicates that no status code was provided even though one was expected.
     */
    public static final int CLOSE_NO_STATUS = 1005;

    /**
     * This indicates that a close code was abnormal.
     */
    public static final int CLOSE_ABNORMAL = 1006;

    private SocketListener listener;
    private String url;
    private com.koushikdutta.async.http.WebSocket socket;
    private KeyPinStore keyPinStore;

    /**
     * Set true only by onOpen, and cleared by both onClose and onError.
     */
    private boolean connected = false; //if our listener has been notified onOpen of the connection
    private boolean connecting = false;

    public WebSocket(String url, KeyPinStore keyPinStore)
    {
        if(TectonicSDK.DEBUG) Log.d(TAG, "Creating Websocket:" + this);
        this.url = url;
        this.keyPinStore = keyPinStore;
    }

    void setListener(SocketListener listener)
    {
        if(TectonicSDK.DEBUG) Log.d(TAG,"setListener:" + listener);
        this.listener = listener;
    }

    boolean isConnected()
    {
        return this.connected;
    }

    boolean isConnecting()
    {
        return this.connecting;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Starts an asynchronous connect and returns before the outcome is known. connecting stays
     * true until the connect callback runs, which then reports either onOpen or onError with
     * CLOSE_ABNORMAL, or until close(), after which the callback reports nothing.
     */
    void open()
    {
        connecting = true;

        if (socket != null && TectonicSDK.DEBUG) {
            Log.e(TAG, "WTF IS THIS SOCKET NOT NULL????: " + socket);
        }

        if(TectonicSDK.DEBUG) Log.d(TAG, "creating new socket(url:" + url + "), socket: " + socket);

        // getDefaultInstance returns a shared client, so the SSL settings below apply to every
        // connection made through it, not only to this socket.
        AsyncHttpClient client = com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance();

        // The pin store's context and trust managers are installed before websocket() is called,
        // so the handshake uses them.
        client.getSSLSocketMiddleware().setSSLContext(keyPinStore.getContext());
        client.getSSLSocketMiddleware().setTrustManagers(keyPinStore.getTrustManagers());

        client.websocket(url, null, new com.koushikdutta.async.http.AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, com.koushikdutta.async.http.WebSocket webSocket) {
                if(TectonicSDK.DEBUG) Log.d(TAG, "websocket completed open");

                // close() during connecting cleared connecting: the new socket is closed unused.
                if(!connecting) {
                    if(webSocket != null) webSocket.getSocket().close();
                    return;
                }
                // Cleared before either branch, so a failed attempt does not leave connecting
                // true.
                connecting = false;
                if(ex != null)
                {
                    Log.e(TAG, "websocket.onCompleted error: " + ex.getMessage(), ex);
                    onError(ex.getMessage(), CLOSE_ABNORMAL);
                }
                else {
                    // The socket is stored and its string callback attached before onOpen, so a
                    // listener that sends right away finds both ready.
                    socket = webSocket;
                    socket.setStringCallback(new com.koushikdutta.async.http.WebSocket.StringCallback() {
                        @Override
                        public void onStringAvailable(String s) {
                            onMessage(s);
                        }
                    });
                    socket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception closeEx) {
                            if(!connected) return;
                            if(closeEx != null) onError(closeEx.getMessage(), CLOSE_ABNORMAL);
                            else onClose();
                        }
                    });

                    if(TectonicSDK.DEBUG) Log.d(TAG, "created socket: " + socket);

                    onOpen();
                }
            }
        });
    }

    /**
     * Always notifies onClose, even when no socket was ever opened or closing throws. The socket
     * field keeps its old value.
     */
    void close()
    {
        // Cleared first, so the closed callback of a socket closed here reports no second close,
        // and a connect under way closes its socket unused.
        connected = false;
        connecting = false;
        try{
            if(socket!=null) socket.getSocket().close();
        }
        catch(Exception e)
        {
            Log.w(TAG, "Error closing socket", e);
        }

        onClose();
    }

    void send(Object msg)
    {
        String msgStr = msg.toString();
        socket.send(msgStr);
    }

    private void onOpen()
    {
        if(TectonicSDK.DEBUG) Log.d(TAG, "onOpen()");
        connected = true;
        if(listener!=null) listener.onOpen();
        else Log.w(TAG, "onOpen - no listener!");
    }

    private void onClose()
    {
        if(TectonicSDK.DEBUG) Log.d(TAG, "onClose()");
        connected = false;
        if(listener!=null) listener.onClose();
        else Log.w(TAG, "onClose - no listener!");
    }

    private void onMessage(String data)
    {
        Log.d(TAG, "onMessage(" + data + ")");
        if(listener!=null) listener.onMessage(data);
        else Log.w(TAG, "onMessage - no listener!");
    }

    private void onError(String error, int code)
    {
        // An error does not also call listener.onClose, so listeners must treat onError as the end
        // of the connection.
        connected = false;
        if(listener!=null) listener.onError(error, code);
        else Log.w(TAG, "onError - no listener!");
    }
}
