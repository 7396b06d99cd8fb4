/*
 * Talks to a background service by starting TecService intents and matching the replies by method
 * id. Each exec or getVars call queues a callback under the id carried in its intent.
 * onMessageReceived, delivered through EventBus, answers and removes every callback with that id.
 * Connection state is the sticky TectonicConnectionEvent on the bus: connect either refreshes vars
 * when connected, joins a start already issued, or starts the service. SDK-level errors cause a
 * disconnect and a delayed reconnect, after which actions chained in reconnectCallback, such as
 * deferred overrides, run in order.
 */
package com.sybenor.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;
import com.sybenor.android.sdk.utils.EventLogger;
import com.sybenor.android.sdk.utils.GenUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicSDK {
    public static final String FN_SEND_Q = "sendQuestion";
    public static final String FN_VOTE = "vote";
    public static final String FN_VOTE_INSTANT = "voteInstant";
    public static final String FN_LOGIN = "login";
    public static final String FN_QUESTION = "question";
    public static final String FN_POLL_RESULTS = "getLatestPollResults";
    public static final String FN_SUBMIT_POLL = "submitPoll";
    public static final String FN_BUY_OPTIONS = "getBuyOptions";
    public static final String FN_BUY = "buy";
    public static final String FN_CLAIM_CREDITS = "claimSponsorCredits";
    /**
     * Copies DEBUG when the class loads. DEBUG is declared later with no initializer, so it is
     * still false then, and later changes to DEBUG do not change this field.
     */
    public static boolean JS_TO_LOGCAT = TectonicSDK.DEBUG;
    public static boolean DEBUG;
    public static String VERSION_NAME = "2.3.10";
    public static String FORCE_JS_VERSION;
    /**
     * One bus shared by every instance; connection state, replies and var updates all flow through
     * it.
     */
    public static EventBus eventBus = EventBus.getDefault();
    private static String TAG = TectonicSDK.class.getSimpleName();
    /**
     * Set by setServiceID for all instances; while it is null, the id is read from the manifest
     * meta-data under META_ID.
     */
    private static Integer serviceID;

    private static final String META_ID = "com.sybenor.serviceID";
    /**
     * Maps a tag pattern to one callback; adding the same tag again replaces the earlier callback.
     */
    private Hashtable<String, Callback<JSONObject>> listeners;
    /**
     * Shared instance that subclasses create and return from their getInstance.
     */
    static TectonicSDK instance;
    /**
     * Pending replies as (method id, callback) pairs. Several pairs may share an id when callers
     * join a connect already under way.
     */
    private List<Pair<String, Callback<JSONObject>>> callbacks;
    protected Context ctx;
    /**
     * Intent of the last service start. Non-null marks a connect issued through this object, and
     * disconnect stops the service with it.
     */
    private Intent serviceIntent;

    /**
     * Action to run once the next connect succeeds. deferOverrides chains new work onto it, and
     * the default connect callback takes and clears it.
     */
    private Runnable reconnectCallback;

    /**
     * Keeps only the application context, not the caller's possibly shorter-lived one.
     */
    protected TectonicSDK(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * succeed routes any exception thrown by onSuccess to onError, so a failing handler still
     * reports through the same callback. error wraps any exception with TectonicException.create.
     */
    public abstract static class Callback<E> {
        protected abstract void onSuccess(E result) throws Exception;

        protected abstract void onError(TectonicException e);

        public final void succeed(E result) {
            try {
                onSuccess(result);
            } catch (Exception e) {
                onError(TectonicException.create(e));
            }
        }

        public final void error(Exception e) {
            onError(TectonicException.create(e));
        }
    }

    /**
     * Registration errors from the bus are logged only in debug and otherwise ignored, so connect
     * still runs, with the default callback.
     */
    public void attach(Object owner) {
        try {
            if (!eventBus.isRegistered(owner))
                eventBus.register(owner);
        } catch (EventBusException e) {
            if (DEBUG)
                Log.w(TAG, "Ignoring eventBus exception: " + e.getMessage());
        }
        connect(null);
    }

    public void detach(Object owner) {
        detach(owner, true);
    }

    /**
     * Disconnecting first means the owner is still registered when disconnect posts its
     * reconnecting event.
     */
    public void detach(Object owner, boolean disconnect) {
        if (disconnect)
            disconnect();

        if (eventBus.isRegistered(owner))
            eventBus.unregister(owner);
    }


    /**
     * Executes the given method through the SDK service.
     *
     * @param method   The name of the asset function to execute
     * @param args     The arguments passed to the method
     * @param callback This callback module is used to report back the method execution results,
     *                 it accepts both success results (JSON objects) and errors related with
     *                 the execution of the method.
     */
    public void exec(String method, JSONObject args, Callback<JSONObject> callback) {
        // The callback is queued under the intent's method id before the service starts, so the
        // reply event can find it. With a null callback nothing is queued and the reply finds no
        // match.
        Intent intent = TecService.createIntent(ctx, method, args);
        String mid = intent.getStringExtra(TecService.ARG_METHOD_ID);
        addCallback(mid, callback);
        ctx.startService(intent);
    }

    /**
     * @param tag      The tag to listen for, in the format {category}.{variable}
     * @param callback The callback to execute when that tag is updated or created.
     */
    public void addListener(String tag, Callback<JSONObject> callback) {
        if (DEBUG)
            Log.d(TAG, "addListener(" + tag + ")");
        if (listeners == null)
            listeners = new Hashtable<>();
        // Only one listener is kept per tag; matches decides which updated keys a tag covers.
        listeners.put(tag, callback);
    }

    public void clearListeners() {
        if (DEBUG)
            Log.d(TAG, "clearListeners()");
        if (listeners != null)
            listeners.clear();
    }

    /**
     * sets the service id of the SDK to receive messages with
     *
     * @param service The service id to set
     */
    public void setServiceID(int service) {
        // Static, so it changes the id for every instance and for later connects, and it takes
        // precedence over the manifest value.
        serviceID = service;
    }

    /**
     * gets the service id
     *
     * @return Gets the service ID of the SDK
     */
    public int getServiceID() {
        return getServiceID(ctx);
    }

    /**
     * gets the service id this is useful when the app needs to know the service id before the sdk is created
     *
     * @return Gets the service ID of the SDK
     */
    public static int getServiceID(Context context) {
        // An id set through setServiceID wins; otherwise the app's manifest meta-data is read.
        if (serviceID != null) {
            return serviceID;
        }
        // We haven't set a serviceID outside of the manifest yet, so pull it out
        // of the manifest.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // If the meta-data bundle exists but has no META_ID entry, Bundle.getInt returns 0
            // instead of failing.
            int sid = aBundle.getInt(META_ID);

            if (DEBUG)
                Log.d(TAG, "got serviceID: " + sid);

            return sid;
        } catch (PackageManager.NameNotFoundException e) {
            if (DEBUG)
                Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            if (DEBUG)
                Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // Reached only when the package lookup fails or the app has no meta-data bundle at all.
        throw new IllegalArgumentException("There was an error retrieving " + META_ID + " from your AndroidManifest.");
    }

    /**
     * connects to the sdk service
     */
    private synchronized void connect(Callback<JSONObject> callback) {
        if (DEBUG)
            Log.i(TAG, "WarmTec,reconnectCallback - connect(" + callback + ")");

        // With no caller callback, a default one is used. On success it runs and clears any
        // deferred reconnect action; on error it posts a non-sticky failure event.
        Callback<JSONObject> pending;
        if (callback == null) {
            pending = new Callback<JSONObject>() {
                @Override
                protected void onSuccess(JSONObject result) throws Exception {
                    if (DEBUG)
                        Log.d(TAG, "reconnectCallback - Connect succeeded...");
                    Runnable deferred;
                    // The action is taken and cleared under the lock and run outside it, so it
                    // runs once, and work deferred afterwards waits for the next successful
                    // connect.
                    synchronized (TectonicSDK.this) {
                        deferred = reconnectCallback;
                        reconnectCallback = null;
                    }
                    if (deferred != null) {
                        deferred.run();
                    }
                }

                @Override
                protected void onError(TectonicException e) {
                    // Sent with post, not postSticky, so the sticky state that isConnected reads
                    // stays as it was.
                    EventBus.getDefault().post(new TectonicConnectionEvent(e));
                }
            };
        } else {
            pending = callback;
            if (DEBUG)
                Log.d(TAG, "reconnectCallback - no need to create reconnectCallback we have a callback: " + pending);
        }

        // When already connected, the current vars are fetched and passed to the pending callback,
        // then the connected event is posted again as sticky.
        if (isConnected()) {
            Log.d(TAG, "WarmTec - already connected");
            EventLogger.log("(Service is already connected)");

            getVars(new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    pending.succeed(json);
                    eventBus.postSticky(new TectonicConnectionEvent(json));
                }

                @Override
                public void onError(TectonicException e) {
                    if (DEBUG)
                        Log.w(TAG, "WarmTec - getVars error", e);
                    pending.error(e);
                }
            });
        } else if (TecService.isRunning(ctx) && serviceIntent != null) {
            if (DEBUG)
                Log.d(TAG, "WarmTec - already connecting");

            String mid = serviceIntent.getStringExtra(TecService.ARG_METHOD_ID);
            addCallback(mid, pending);
        } else {
            if (DEBUG)
                Log.d(TAG, "WarmTec - connecting");
            // Registering this object is what routes JsonResultEvent and VarUpdateEvent to the
            // handlers below; disconnect unregisters it.
            if (!eventBus.isRegistered(this))
                eventBus.register(this);

            // start
            serviceIntent = TecService.createIntent(ctx, getServiceID());
            // The intent built just above carries the service id for this connection, and the
            // pending callback waits under its method id for the connect reply.
            String mid = serviceIntent.getStringExtra(TecService.ARG_METHOD_ID);
            addCallback(mid, pending);
            ctx.startService(serviceIntent);
        }
    }

    /**
     * disconnects from the sdk service
     */
    protected void disconnect() {
        // If the service is not running, nothing is stopped, unregistered or posted.
        if (!TecService.isRunning(ctx)) {
            if (DEBUG)
                Log.d(TAG, "WarmTec - no disconnect needed");
            EventLogger.log("(Service is not running)");
            return;
        }

        if (DEBUG)
            Log.i(TAG, "WarmTec - Disconnecting tectonic service");

        try {
            ctx.stopService(serviceIntent);
        } catch (Exception e) {
            if (DEBUG)
                Log.w(TAG, "stopService issue: " + e.getMessage());
        }

        // Clearing the intent sends the next connect down the fresh-start branch. The sticky event
        // posted next replaces the one isConnected reads.
        serviceIntent = null;

        // let the system know
        eventBus.postSticky(new TectonicConnectionEvent(new TectonicException("Reconnecting", TectonicException.ERROR_UNKNOWN)));

        // From here on, replies and var updates stop reaching this object until connect registers
        // it again.
        eventBus.unregister(this);
    }

    /**
     * Stops the service, then connects again on a new thread after 10 seconds (10 * 1000 ms). An
     * interrupt ends the wait early and still connects.
     */
    private void reconnect() {
        // make sure we've moved on

        disconnect();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DEBUG)
                        Log.d(TAG, "WarmTec - waiting 10s before reconnect");
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // try again
                connect(null);
            }
        }).start();
    }

    /**
     * determines if the sdk is connected
     *
     * @return true if connected; otherwise false
     */
    public boolean isConnected() {
        // Connected only if the latest sticky connection event says so; before any such event this
        // is false.
        TectonicConnectionEvent status = eventBus.getStickyEvent(TectonicConnectionEvent.class);
        return status != null && status.isConnected();
    }


    /**
     * Runs on the posting thread under the same lock as connect and addCallback. Errors are
     * checked first, so an SDK failure starts a reconnect before its callbacks are answered.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public synchronized void onMessageReceived(JsonResultEvent result) {
        if (DEBUG)
            Log.v(TAG, "onMessageReceived: " + result);

        try {
            processError(result);

            if (callbacks == null)
                return;

            boolean found = false;

            // Every callback with the matching id is called and removed, and i-- keeps the index
            // on the next element. With [A:m1, B:m2, C:m1] and a reply for m1, A runs and is
            // removed, then i returns to 0 for B, then C at index 1 runs, leaving [B].
            for (int i = 0; i < callbacks.size(); i++) {
                Pair<String, Callback<JSONObject>> pair = callbacks.get(i);
                if (pair.first.equals(result.getMethodID())) {
                    if (DEBUG)
                        Log.d(TAG, "Found callback for method " + result.getMethodID());

                    if (result.isError())
                        pair.second.error(result.getError());
                    else
                        pair.second.succeed(result.getJson());
                    callbacks.remove(i);
                    i--;
                    found = true;
                }
            }

            if (!found && DEBUG)
                Log.w(TAG, "No callback found for method " + result.getMethodID());
        } catch (Exception e) {
            // Exceptions thrown while answering are swallowed and logged only in debug.
            if (DEBUG)
                Log.e(TAG, "Error receiving message: " + result, e);
        }
    }


    private void processError(JsonResultEvent result) {
        // if an SDK error occurs reboot the connection
        if (!result.isError()) {
            return;
        }

        if (isSDKError(result.getError()))
            reconnect();
    }

    /**
     * True for the codes isSdkError lists, or when the message contains "Runtime". For example,
     * code 500 with the message "JS Runtime error" counts as an SDK error and triggers a
     * reconnect.
     */
    private boolean isSDKError(TectonicException e) {
        if (e.isSdkError()) {
            if (DEBUG)
                Log.d(TAG, "is sdk defined error " + e.getErrorCode());
            return true;
        }

        String msg = e.getMessage();
        if (!GenUtils.isBlank(msg) && msg.contains("Runtime")) {
            if (DEBUG)
                Log.d(TAG, "is sdk js runtime error");
            return true;
        }

        if (DEBUG)
            Log.d(TAG, "not an sdk issue...");

        return false;
    }

    /**
     * add a callback to the call back list for identification of when and where to send the error or result of the
     * differences methods
     */
    private synchronized void addCallback(String mid, Callback<JSONObject> callback) {
        if (DEBUG)
            Log.d(TAG, "reconnectCallback - addCallback(methodID:" + mid + ", callback:" + callback + ")");

        // Null callbacks are dropped. A callback object already queued, under any id, is not added
        // again, so passing one instance to two calls before the first reply leaves the second
        // call unanswered.
        if (callback == null)
            return;

        if (callbacks == null)
            callbacks = new Vector<>();

        for (int i = 0; i < callbacks.size(); i++) {
            Pair<String, Callback<JSONObject>> pair = callbacks.get(i);

            if (pair.second == callback) {
                if (DEBUG)
                    Log.w(TAG, "Found duplicate callback, ignoring...");
                return;
            }
        }

        callbacks.add(new Pair<>(mid, callback));
    }


    /**
     * Handle receiving resources (var_updated) messages.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onVarUpdate(VarUpdateEvent result) {
        // Updates are ignored until a listener is added.
        if (listeners == null) {
            if (DEBUG)
                Log.d(TAG, "Ignoring var update - no listeners defined");
            return;
        }

        JSONObject json = result.getJson();

        // For each updated key, every listener whose pattern matches receives the whole update
        // object, not just that key's value. A listener matching two keys is called twice.
        Iterator<String> updatedKeys = json.keys();
        while (updatedKeys.hasNext()) {
            String updatedKey = updatedKeys.next();

            if (DEBUG)
                Log.v(TAG, "Looking at updatedKey: " + updatedKey);

            // look through all listenrs to see if we find any match
            Enumeration<String> keys = listeners.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();

                if (DEBUG)
                    Log.v(TAG, "Looking at listener key: " + key);

                if (matches(updatedKey, key)) {
                    if (DEBUG)
                        Log.v(TAG, "Calling listener for key: " + key);
                    Callback<JSONObject> callback = listeners.get(key);
                    if (callback != null)
                        callback.succeed(json);
                }
            }
        }
    }

    /**
     * Returns a list of values for all the resources in the TectonicSDK.
     *
     * @param callback receives the values
     */
    public void getVars(Callback<JSONObject> callback) {
        // Requests all vars; the reply is matched by the intent's method id, as in exec.
        Intent intent = TecService.createIntent(ctx);
        String mid = intent.getStringExtra(TecService.ARG_METHOD_ID);
        addCallback(mid, callback);
        ctx.startService(intent);
    }


    // {parent}.{child}
    // {category}.{variable}
    static boolean matches(String variable, String re) {
        // Wild card - we match everything, return true
        if (re.equals("*"))
            return true;

        // Compares dotted parts in order; "*" as a part matches any part, and "*" alone matches
        // everything. A shorter pattern matches on its prefix, so key "a.b" matches "a" and "a.*".
        // Pattern "a.b" does not match key "a", because the pattern has more parts than the key.
        String[] variables = variable.split("[.]");
        String[] res = re.split("[.]");

        boolean match = false;

        for (int i = 0; i < variables.length; i++) {
            // see if our regex exists
            String v = variables[i];

            // regex is shorter then the list, match
            if (res.length <= i)
                return true;

            String r = res[i];
            if (v.equals(r) || r.equals("*")) {
                match = true;
            } else {
                return false;
            }
        }

        return res.length <= variables.length;
    }

    static String getAndroidDeviceId(Context ctx) {
        // Reads the ANDROID_ID secure setting for this device.
        String did = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (DEBUG)
            Log.d(TAG, "Using deviceID: " + did);
        return did;
    }

    public static int getApiVersion() {
        return TecService.API_VERSION;
    }

    public void getOverrides(Callback<JSONObject> callback) {
        // Sent with null arguments.
        exec("GetOverrides", null, callback);
    }

    public void setOverrides(final JSONObject overrides, final Callback<JSONObject> callback) {

        if (DEBUG)
            Log.d(TAG, "reconnectCallback - setOverrides(" + overrides + ") with callback: " + callback);

        // An integer "sid" is removed from the caller's object before sending. A non-integer one
        // throws JSONException, which is ignored, and it stays in the overrides.
        if (overrides.has("sid")) {
            try {
                int sid = overrides.getInt("sid");
                overrides.remove("sid");
                // A different id is stored as the static service id. If connected, the overrides
                // wait for a reconnect so the service restarts with that id. When not connected,
                // control falls through to the branch below, which also defers and reconnects.
                if (sid != getServiceID()) {
                    if (DEBUG)
                        Log.i(TAG, "reconnectCallback - SIDs are different (" + getServiceID() + "/" + sid + ") - creating reconnect callback...");
                    setServiceID(sid);

                    if (isConnected()) {
                        deferOverrides(overrides, callback, 1);
                        reconnect();
                        return;
                    }
                } else {
                    if (DEBUG)
                        Log.i(TAG, "reconnectCallback - SIDs are the same (" + getServiceID() + ") - skipping reconnect callback...");
                }
            } catch (JSONException e) {
                if (DEBUG)
                    Log.w(TAG, "reconnectCallback - json Error", e);
                // ignore
            }
        }

        // Overrides go straight to the service only while connected; otherwise they wait for the
        // reconnect.
        if (isConnected()) {
            if (DEBUG)
                Log.i(TAG, "reconnectCallback - Executing overrides...");
            exec("SetOverrides", overrides, callback);
        } else {
            if (DEBUG)
                Log.i(TAG, "reconnectCallback - reconnecting before executing overrides...");
            deferOverrides(overrides, callback, 2);
            reconnect();
        }
    }

    /**
     * Sets the overrides to be sent once the reconnect succeeds, after any action deferred before
     * them, so every caller's overrides are sent and each callback is answered.
     */
    private synchronized void deferOverrides(final JSONObject overrides, final Callback<JSONObject> callback, final int reconnectCall) {
        // Chains onto any earlier deferred action, which runs first: if callers A and B defer
        // before the reconnect succeeds, A's overrides are sent, then B's. reconnectCall shows
        // only in the debug log, as 1 after a service id change and 2 when not connected.
        final Runnable previous = reconnectCallback;
        reconnectCallback = new Runnable() {
            @Override
            public void run() {
                if (previous != null)
                    previous.run();
                if (DEBUG)
                    Log.d(TAG, "reconnectCallback - Calling reconnect(" + reconnectCall + ") callback (overrides)...");
                exec("SetOverrides", overrides, callback);
            }
        };
    }
}
