/*
 * Backs a JavaScript WebSocket object inside a J2V8 runtime with a Java WebSocket. The script
 * first calls start to hand over the URL, then bindMethods. bindMethods keeps the object's onopen,
 * onclose, onerror and onmessage functions, installs Java send and close on the object, and opens
 * the connection. Socket callbacks update the state, mirror it into TecApi._ws.readyState and
 * invoke the JS handlers, and every runtime access is posted to the Handler h. unbind releases the
 * handler functions, normally after onclose has run.
 */
package com.sybenor.android.sdk.js;

import android.os.Handler;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.utils.GenUtils;
import com.sybenor.android.sdk.utils.KeyPinStore;

public class SocketController extends JsWrapper implements WebSocket.SocketListener {
    /**
     * The values match the browser WebSocket readyState codes CONNECTING, OPEN, CLOSING and
     * CLOSED, because they are written straight into the script's readyState.
     */
    public static final int SOCKET_INIT = 0;
    public static final int SOCKET_CONNECTED = 1;
    public static final int SOCKET_DISCONNECTING = 2;
    public static final int SOCKET_DISCONNECTED = 3;
    private static String TAG = "SocketController";

    private V8 runtime;
    private V8Function onopen;
    private V8Function onclose;
    private V8Function onerror;
    private V8Function onmessage;
    private WebSocket socket;
    private String url;

    private int state = SOCKET_INIT;
    private Handler h;
    private KeyPinStore keyPinStore;

    public SocketController(V8 runtime, Handler h, KeyPinStore keyPinStore) {
        this.runtime = runtime;
        this.h = h;
        this.keyPinStore = keyPinStore;
    }

    /**
     * The Java field changes at once, but the script's readyState changes only when h runs the
     * posted script, so the two can briefly differ.
     */
    public void setState(int state) {
        this.state = state;
        updateSocketReadyState(state);
    }

    private void updateSocketReadyState(final int state) {
        if (TectonicSDK.DEBUG) Log.d(TAG, "updateSocketReadyState(state:" + state + ")");
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, setState(SOCKET_CONNECTED) runs "if (TecApi._ws)
                    // TecApi._ws.readyState = 1;", which changes nothing while TecApi._ws is
                    // unset.
                    runtime.executeScript("if (TecApi._ws) TecApi._ws.readyState = " + state + ";");
                } catch (IllegalStateException e) {
                    // Failures are swallowed and logged only when TectonicSDK.DEBUG is set, so a
                    // failed update does not stop the handler thread.
                    if (TectonicSDK.DEBUG)
                        Log.w(TAG, "Error updating SocketReadyState: " + e.getMessage());
                } catch (Throwable throwable) {
                    if (TectonicSDK.DEBUG)
                        Log.w(TAG, "Error updating SocketReadyState: " + throwable.getMessage(), throwable);
                }
            }
        });
    }

    /**
     * Closes the socket if there is one, but leaves state and the bound functions untouched.
     */
    public void destroy() {
        if (TectonicSDK.DEBUG) Log.d(TAG, "destroying socket controller");
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Expects the URL as the first parameter and only stores it; open creates the socket later.
     * The receiver handle it is given is released here.
     */
    public void start(V8Object receiver, String... parameters) {
        if (TectonicSDK.DEBUG) Log.d(TAG, "!!! start (e.g create WebSocket with url:" + parameters[0] + ")");

        url = parameters[0];
        receiver.release();
    }

    /**
     * Relies on start having stored url, which open uses. The handlers are bound before the socket
     * opens, so early events find them. JS calls to send and close then reach the Java methods of
     * the same names. The webSocket handle is released once registration is done, while the bound
     * functions stay held until unbind.
     */
    public void bindMethods(V8Object webSocket) {
        if (TectonicSDK.DEBUG)
            Log.d(TAG, "bindMethods, webSocket: " + webSocket + ", this:" + this);

        onopen = bind(webSocket, "onopen");
        onclose = bind(webSocket, "onclose");
        onerror = bind(webSocket, "onerror");
        onmessage = bind(webSocket, "onmessage");

        // Register methods...
        webSocket.registerJavaMethod(this, "send", "send", new Class<?>[]{Object.class});
        webSocket.registerJavaMethod(this, "close", "close", new Class<?>[]{});
        webSocket.release();

        open();
    }

    public void unbind() {
        if (TectonicSDK.DEBUG) Log.v(TAG, "Releasing V8Functions...");

        release(onopen);
        release(onclose);
        release(onerror);
        release(onmessage);

        // Make sure not to go calling any of these after unbinding
        onopen = null;
        onclose = null;
        onerror = null;
        onmessage = null;
    }

    /**
     * safeCreate may block this thread while an old socket finishes connecting or closing. The
     * listener is attached only to the new socket before open starts the connection.
     */
    private void open() {
        if (TectonicSDK.DEBUG)
            Log.d(TAG, "opening new socket...");

        safeCreate(url);
        socket.setListener(this);
        socket.open();
    }

    public void close() {
        if (TectonicSDK.DEBUG) Log.d(TAG, "closing socket: " + socket);
        // Does nothing unless the socket is connected or connecting; a connect under way then
        // ends unused.
        if (isConnected() || isConnecting()) {
            setState(SOCKET_DISCONNECTING);
            if (socket != null) {
                socket.close();
            }
            // Handlers are unbound in onClose, after the onclose handler has run.
            socket = null;
        }
    }

    /**
     * Sends message.toString(). Any failure, including a null socket after close, is logged and
     * the message is dropped.
     */
    public void send(Object message) {
        try {
            if (TectonicSDK.DEBUG) {
                Log.d(TAG, "sending: " + message);
                Log.d(TAG, "to: " + socket + " on " + this);
            }
            String payload = message.toString();
            socket.send(payload);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    public boolean isConnecting() {
        if (TectonicSDK.DEBUG) {
            if (socket == null) {
                Log.v(TAG, "isConnecting - false, socket is null");
            } else {
                Log.v(TAG, "isConnecting: " + socket.isConnecting());
            }
        }
        return socket != null && socket.isConnecting();
    }

    public boolean isConnected() {
        if (TectonicSDK.DEBUG) {
            if (socket == null) {
                Log.v(TAG, "isConnected - false, socket is null");
            } else {
                Log.v(TAG, "isConnected: " + socket.isConnected());
            }
        }
        return socket != null && socket.isConnected();
    }

    private void safeCreate(String url) {
        Log.i(TAG, "safeCreate: " + url);
        Log.i(TAG, "safeCreate: socket != null " + (socket != null));
        // If an old websocket is still connecting or connected we don't want to clear our reference
        // to it as then we won't have a way to close it, so we have to wait for it to connect/error
        // and then close it.
        if (socket != null) {
            Log.i(TAG, "safeCreate: socket.isConnecting " + socket.isConnecting());
            Log.i(TAG, "safeCreate: isConnected " + isConnected());

            // Detaching the listener first keeps the old socket's later events from reaching this
            // controller and changing its state.
            socket.setListener(null);
            // Polls every 50 ms on the calling thread until connecting ends, then closes the old
            // socket however the attempt ended. Both paths leave socket null, so a new one is
            // always created below.
            while (socket.isConnecting()) {
                if (TectonicSDK.DEBUG) Log.v(TAG, "Waiting for connecting to finish...");
                sleep(50);
            }

            if (isConnected()) {
                if (TectonicSDK.DEBUG) Log.v(TAG, "Closing stale socket");
                socket.close();
                while (isConnected()) {
                    if (TectonicSDK.DEBUG) Log.v(TAG, "Waiting for connected to finish...");
                    sleep(50);
                }

                if (TectonicSDK.DEBUG) Log.v(TAG, "Existing socket is closed");

                socket = null;
            } else {
                if (TectonicSDK.DEBUG) Log.v(TAG, "safeCreate: closing not connected socket.");
                socket.close();
                socket = null;
            }
        }

        if (socket == null) {
            socket = new WebSocket(url, keyPinStore);
            if (TectonicSDK.DEBUG) Log.v(TAG, "Created new socket: " + socket);
        }
    }

    @Override
    public void onOpen() {
        // Both steps post to h in order, so the script already sees readyState 1 when its onopen
        // runs.
        setState(SOCKET_CONNECTED);
        run(onopen);
    }

    @Override
    public void onClose() {
        // The readyState update is posted before the onclose call, so the script sees CLOSED (3)
        // inside onclose.
        setState(SOCKET_DISCONNECTED);
        // Captured so the posted unbind can tell whether bindMethods has installed new handlers
        // since. If it has, onclose no longer equals closing and the new handlers are kept.
        final V8Function closing = onclose;
        run(onclose);
        // Unbound after the onclose handler has run, unless newer handlers were bound meanwhile;
        // the runtime may already be released (service stop), and then release throws.
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onclose == closing) unbind();
                } catch (Throwable t) {
                    Log.w(TAG, t.getMessage());
                }
            }
        });
    }

    @Override
    public void onMessage(final String msg) {
        if (TectonicSDK.DEBUG) GenUtils.printChunked(TAG, "onMessage(" + msg + ")");
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text is wrapped as {data: msg}, the field a browser MessageEvent uses,
                    // and passed as the only argument. Both handles are created and released on
                    // h's thread.
                    V8Object message = new V8Object(getRuntime()).add("data", msg);
                    V8Array parameters = new V8Array(getRuntime()).push(message);
                    try {
                        if (onmessage != null) onmessage.call(null, parameters);
                    } finally {
                        releaseParameters(parameters);
                        message.release();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    @Override
    public void onError(final String error, final int code) {
        if (TectonicSDK.DEBUG)
            Log.d(TAG, "onError(error:" + error + ", code:" + code + ")");

        // An error while connected is ignored entirely, with no state change and no JS callback.
        if (isConnected()) {
            if (TectonicSDK.DEBUG)
                Log.d(TAG, "We are connected so assuming the failed socket has been abandoned");
            return;
        }
        // Set to CLOSED before the JS onerror runs, so the script sees readyState 3 there.
        setState(SOCKET_DISCONNECTED);
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler gets one argument shaped {code: code, reason: error}.
                    V8Object message = new V8Object(getRuntime()).add("code", code).add("reason", error);
                    V8Array parameters = new V8Array(getRuntime()).push(message);
                    try {
                        if (onerror != null) onerror.call(null, parameters);
                    } finally {
                        releaseParameters(parameters);
                        message.release();
                    }

                    // close does nothing when neither connected nor connecting; onClose still runs
                    // the JS onclose so the script sees a close after the error.
                    close(); // shutdown socket
                    onClose(); // Notice the error by cleanly closing.
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    /**
     * f is captured when posted, so the call uses the handler bound at that moment even if the
     * fields change later. It is called with no receiver and no arguments, and a throw only
     * produces a warning.
     */
    private void run(final V8Function f) {
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TectonicSDK.DEBUG)
                        Log.v(TAG, "running: " + String.valueOf(f));
                    if (f != null) f.call(null, null);
                } catch (Throwable t) {
                    Log.w(TAG, t.getMessage());
                }
            }
        });
    }

    private V8 getRuntime() {
        return runtime;
    }

    /**
     * An interrupt ends the wait early and is not rethrown, so the polling loops in safeCreate
     * simply check again.
     */
    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            if (TectonicSDK.DEBUG)
                Log.w(TAG, "error sleeping");
        }
    }
}
