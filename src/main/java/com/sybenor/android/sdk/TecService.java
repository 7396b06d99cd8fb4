/*
 * Runs a V8 JavaScript runtime inside an Android service and relays calls between app intents and
 * the script's TecApi object. Each intent carries a method ID, and each answer comes back as a
 * JsonResultEvent with that ID on the default EventBus. All runtime work is posted to one worker
 * HandlerThread. An init intent (service ID) must come first: it downloads the config and script,
 * registers the Java callbacks, runs the script and calls TecApi.init. The script then reports
 * through tecEnv.setConnected, which answers the pending init with the current vars. Later intents
 * either call TecApi, read or set overrides or config, or fetch vars, and they depend on the
 * runtime, the isJsConnected flag and the cached config.
 */
package com.sybenor.android.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import androidx.annotation.Nullable;
import android.util.Log;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.event.ConnectivityEvent;
import com.sybenor.android.sdk.event.JsonResultEvent;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.event.VarUpdateEvent;
import com.sybenor.android.sdk.js.JsWrapper;
import com.sybenor.android.sdk.js.SocketController;
import com.sybenor.android.sdk.utils.ConnectivityMonitor;
import com.sybenor.android.sdk.utils.EventLogger;
import com.sybenor.android.sdk.utils.FileLogger;
import com.sybenor.android.sdk.utils.GenUtils;
import com.sybenor.android.sdk.utils.GeoCheck;
import com.sybenor.android.sdk.utils.KeyPinStore;
import com.sybenor.android.sdk.utils.OverrideUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.sybenor.android.sdk.TectonicSDK.DEBUG;
import static com.sybenor.android.sdk.utils.GenUtils.print;

/**
 * Background service hosting the SDK's JS runtime.
 * - receive connectivity change events
 */
public class TecService extends Service {

    /**
     * Method names answered in Java by onStartCommand. Any other name is forwarded to the script
     * through TecApi.call.
     */
    public static final String FN_SET_OVERRIDES = "SetOverrides";
    public static final String FN_GET_OVERRIDES = "GetOverrides";
    public static final String FN_GET_CONFIG = "GetConfig";
    public static final String KEY_SERVICE_ID = "sid";

    /**
     * Prefix for both getConfigUrl and getJsUrl. It is public and non-final, so a new value set
     * before the first download changes where the config and the script are fetched from.
     */
    public static String SDK_BASE_URL = "https://dl.sdk-vendor.example";

    /**
     * Intent extra keys. Which of ARG_SERVICE_ID or ARG_METHOD is present picks the onStartCommand
     * branch. When neither is present, the intent is a vars request.
     */
    private static String ARG_SERVICE_ID = "ServiceID";
    private static String ARG_METHOD = "MethodName";
    private static String ARG_PARAMS = "Parameters";
    public static String ARG_METHOD_ID = "MethodID";

    private static String TAG = "TecService";
    /**
     * Stays -1 until getConfig reads "apiVersion" from a downloaded config.
     */
    public static int API_VERSION = -1;

    /**
     * Zero until an init intent sets it. While it is zero or less, method intents are rejected and
     * getConfigUrl throws.
     */
    private int serviceId;
    private File jsDir;
    private SocketController socket;
    /**
     * Replaced on every connect. Timer callbacks capture the value they were created under and
     * compare it with this field to drop ticks of a released runtime.
     */
    private V8 runtime;
    /**
     * Its getters are exposed to the script as the global tecEnv object.
     */
    private TecEnv env;
    private FileLogger fileLogger;
    /**
     * Filled once by getConfig and then reused for the life of the service.
     */
    private JSONObject config;
    /**
     * Heartbeat scheduler created by setInterval. killExecutor shuts it down but keeps the
     * reference.
     */
    ScheduledExecutorService executor;
    /**
     * Static, so it is shared by every service instance in the process; onDestroy resets it to
     * false.
     */
    private static boolean isJsConnected; // flag updated by JS which blocks/allows outgoing calls
    /**
     * Static counter behind getMethodID. The first ID handed out is "1".
     */
    private static int currentMethodID;
    private String pendingInitMethodID; // method id of an init call still awaiting a response
    KeyPinStore keyPinStore;
    ConnectivityMonitor connMonitor;
    /**
     * The runtime is created and used on this thread. Work arriving from intents, timers and
     * connectivity events is posted here.
     */
    private MyWorkerThread workerThread;
    private boolean uiShowingConnected = false; // set true if we've shown the ui isconnected

    public TecService() {
    }

    /**
     * HandlerThread with its own Handler. prepareHandler must run after start(), because getLooper
     * waits for the looper of a started thread and returns null if the thread isn't alive.
     */
    public static class MyWorkerThread extends HandlerThread {

        private Handler mWorkerHandler;

        public MyWorkerThread(String name) {
            super(name);
        }

        /**
         * Any Throwable is logged and swallowed, including the NullPointerException thrown when
         * prepareHandler hasn't run. The boolean that Handler.post returns after the looper has
         * quit is ignored.
         */
        public void post(Runnable r){
            try {
                mWorkerHandler.post(r);
            } catch (Throwable t) {
                if (TectonicSDK.DEBUG) Log.w(TAG, "error posting to myWorkerHandler",t);
            }
        }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }

        public Handler getHandler(){
            return mWorkerHandler;
        }

        /**
         * On API 18 and later, quitSafely still runs messages that are already due. Older versions
         * use quit, which drops everything still queued.
         */
        public void close() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                quitSafely();
            } else {
                quit();
            }
        }
    }

    public static boolean isRunning(Context context) {
        return GenUtils.isServiceRunning(context,TecService.class);
    }

    /**
     * Init intent. onStartCommand sees the service ID extra and connects, and the new method ID
     * receives the vars once the script reports connected.
     */
    public static Intent createIntent(Context ctx, int svc) {
        Intent i = new Intent(ctx,TecService.class);
        i.putExtra(ARG_SERVICE_ID, svc);
        i.putExtra(ARG_METHOD_ID, getMethodID());
        return i;
    }

    /**
     * Method-call intent. The params travel as a JSON string. With null params the extra is
     * absent, and the script is passed the literal null.
     */
    public static Intent createIntent(Context ctx, String methodName, JSONObject params) {
        Intent i = new Intent(ctx,TecService.class);
        i.putExtra(ARG_METHOD, methodName);
        if (params != null) i.putExtra(ARG_PARAMS, params.toString());
        i.putExtra(ARG_METHOD_ID, getMethodID());
        return i;
    }

    /**
     * Intent with neither a service ID nor a method name; onStartCommand treats it as a request
     * for the current vars.
     */
    public static Intent createIntent(Context ctx) {
        Intent i = new Intent(ctx,TecService.class);
        i.putExtra(ARG_METHOD_ID, getMethodID());
        return i;
    }

    /**
     * Pre-increments before converting, so successive calls give "1", "2", "3" and so on.
     */
    private static String getMethodID() {
        return ""+(++currentMethodID);
    }

    /**
     * The worker thread must be started before prepareHandler and before anything posts to it.
     * jsDir points at the app's internal files directory, where downloaded scripts are cached.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        jsDir = getFilesDir();

        workerThread = new MyWorkerThread("myWorkerThread");
        workerThread.start();
        workerThread.prepareHandler();
        env = new TecEnv();

        EventBus.getDefault().register(this);
        fileLogger = new FileLogger(this);
        enableConnectionMonitor(true);
        log("Service created");
    }

    /**
     * Posts a sticky TectonicConnectionEvent only when the state changes. For connected it reads
     * vars through TecApi.getVars and posts only when vars are non-empty; otherwise
     * uiShowingConnected stays false, so a later call can try again. A second call with the same
     * value only logs. Errors, including a missing runtime, are logged and leave the flag
     * unchanged.
     */
    private void showUIConnected(boolean connected) {
        if (DEBUG) Log.d(TAG,"showUIConnected(connected:"+connected+")");
        if (uiShowingConnected != connected) { // check to see if we are already showing correct thing
            if (DEBUG) Log.i(TAG,"applying showUIConnected("+connected+")");
            try {
                if (connected) {
                    V8Object tecApi = runtime.getObject("TecApi");
                    V8Object varsResponse = tecApi.executeObjectFunction("getVars", null);
                    tecApi.release();
                    JSONObject vars = JsWrapper.convertObject(varsResponse);
                    varsResponse.release();

                    if (vars.length() > 0) { // check to see if vars are available before broadcasting connected message
                        if (DEBUG) Log.i(TAG,"posting TectonicConnectionEvent:connected");
                        TectonicSDK.eventBus.postSticky(new TectonicConnectionEvent(vars));
                        uiShowingConnected = true;
                    } else {
                        if (DEBUG) Log.i(TAG,"not posting TectonicConnectionEvent since vars are empty");
                    }
                } else {
                    if (DEBUG) Log.i(TAG,"posting TectonicConnectionEvent:disconnected");
                    // The disconnected event carries a NOT_CONNECTED exception in place of vars.
                    TectonicSDK.eventBus.postSticky(new TectonicConnectionEvent(new TectonicException("Disconnected",TectonicException.NOT_CONNECTED)));
                    uiShowingConnected = false;
                }
            } catch(Exception e) {
                if (DEBUG) Log.w(TAG,"Error showing UI connected: "+e.getMessage(),e);
            }
        } else {
            if (DEBUG) Log.d(TAG,"no need to set ui to connected:"+connected+" we are already showing: uiShowingConnected:"+uiShowingConnected);
        }
    }

    /**
     * Unregisters first so no more connectivity events arrive, then stops heartbeats. The
     * disconnect is posted to the worker because the runtime lives there; closing the thread
     * inside the same runnable lets already-queued work finish first.
     */
    @Override
    public void onDestroy() {
        log("Service destroyed");
        EventBus.getDefault().unregister(this);
        showUIConnected(false);
        killExecutor();    // stop heartbeats
        workerThread.post(new Runnable() {
            @Override
            public void run() {
                disconnect();

                workerThread.close(); // tell this thread it can die when currently queued messages are complete.
            }
        });
        enableConnectionMonitor(false);
        isJsConnected = false;
        super.onDestroy();
        log("Destroyed.");
    }

    /**
     * shutdownNow cancels future ticks. A tick already posted to the worker can still run, but it
     * is dropped there if the runtime has changed.
     */
    private void killExecutor() {
        if (DEBUG) Log.d(TAG,"killing executor");
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Gives the anonymous and inner classes below a Context, where `this` would refer to the inner
     * object.
     */
    public Context getCtx() {
        return this;
    }

    /**
     * Runnable to run on calling thread
     */
    Runnable socketDisconnect = new Runnable() {
        @Override
        public void run() {
            try {
                if (socket != null) {
                    socket.destroy();
                }

                try {
                    runtime.release(false);
                } catch (IllegalStateException e) { // try again
                    if (DEBUG) Log.w(TAG,"Runtime release issues: "+e.getMessage());

                    runtime.release(false);
                }
                isJsConnected = false;
                log("Socket disconnected");
            } catch(Exception e) {
                error(e);
            }

        }
    };

    /**
     * Picks one of three branches from the extras and posts the real work to the worker thread.
     * START_NOT_STICKY means the system doesn't recreate the service after killing it just to
     * redeliver nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (DEBUG) {
            Log.d(TAG,"onStartCommand("+print(intent)+", flags:"+flags+", startId:"+startId+")");
            Log.d(TAG,String.format("isSocketConnected(%s) isSocketConnecting(%s) isJsConnected(%s)",isConnected(),isConnecting(),isJsConnected));
        }
        if (intent == null) {
            Log.w(TAG,"got null intent - ignoring");
        } else {
            final String methodID = intent.getStringExtra(ARG_METHOD_ID);

            // Init branch. serviceId is set on the calling thread before the runnable reads it.
            if (intent.hasExtra(ARG_SERVICE_ID)) {
                // for initializers only ARG_SERVICE_ID should be set
                serviceId = intent.getIntExtra(ARG_SERVICE_ID, 0);

                if (DEBUG) Log.d(TAG,"attempting connect with method:"+methodID);
                // A second init that arrives before the answer replaces this ID, so only the
                // latest init ID receives the vars.
                pendingInitMethodID = methodID;
                workerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG) Log.d(TAG,"Setting up certificate pin");
                            // Must be set before connect, because downloadFile refuses to run
                            // without a key pin store.
                            keyPinStore = KeyPinStore.getInstance(getCtx());

                            if (DEBUG) Log.d(TAG,"Setting up sid("+ serviceId +") jsConnected:"+isJsConnected+" runtime: "+runtime);
                            if (serviceId <= 0) {
                                throw new TectonicException("Service id must be greater than zero", TectonicException.IMPLEMENTATION_ERROR);
                            } else if (isJsConnected) {
                                sendInitResponseIfNeeded();
                            } else {
                                if (DEBUG) Log.d(TAG, "Calling connect because js is not connected");
                                connect();
                            }
                        } catch (Throwable ex) {
                            // Tears down the half-built runtime before reporting the failure to
                            // this method ID.
                            disconnect();
                            error(methodID, ex);
                        }
                    }
                });
            } else if (intent.hasExtra(ARG_METHOD)) {
                // Checked on the calling thread. The caller gets a JS_RUNTIME_ERROR that wraps a
                // NOT_CONNECTED cause.
                if (serviceId <= 0) {
                    // you can't do anything until you have initialised the sdk
                    try {
                        throw new TectonicException("SDK is not yet initialised",TectonicException.NOT_CONNECTED);
                    } catch(TectonicException e) {
                        fatalError(methodID, e);
                    }
                } else {
                    final String methodName = intent.getStringExtra(ARG_METHOD);
                    final String jsonParamsStr = intent.getStringExtra(ARG_PARAMS);
                    workerThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // These three names are served in Java from the runtime or the
                                // cached config; every other name goes to the script.
                                if (FN_SET_OVERRIDES.equals(methodName)) {
                                    try {
                                        JSONObject params = new JSONObject(jsonParamsStr);
                                        setOverrides(params);
                                        // TODO Do we need to signal failure?
                                        JSONObject returnValue = new JSONObject();
                                        returnValue.put("success",true);
                                        // Success is reported right after setOverrides returns. An
                                        // exception thrown from the script reaches the outer catch
                                        // instead.
                                        returnJson(methodID,null,returnValue);
                                    } catch (JSONException e) {
                                        error(methodID, e);
                                    }

                                } else if (FN_GET_OVERRIDES.equals(methodName)) {
                                    JSONObject overrides = getOverrides();
                                    returnJson(methodID, null, overrides);
                                } else if (FN_GET_CONFIG.equals(methodName)) {
                                    // Can trigger a download when the config hasn't been cached
                                    // yet.
                                    JSONObject config = getConfig();
                                    returnJson(methodID, null, config);
                                } else {
                                    if (methodName != null) {
                                        // Re-parsing the params rejects malformed JSON before any
                                        // script runs. For example, name "vote", params {"a":1}
                                        // and ID "7" produce TecApi.call("vote", {"a":1}, function
                                        // (error, data) { returnJson("7", error, data); }).
                                        // JSONObject.quote escapes the name and ID so they stay
                                        // string literals.
                                        String paramsLiteral = jsonParamsStr == null ? "null" : new JSONObject(jsonParamsStr).toString();
                                        String methodCall = String.format("TecApi.call(%s, %s, function (error, data) {\nreturnJson(%s, error, data);\n});",
                                                JSONObject.quote(methodName), paramsLiteral, JSONObject.quote(methodID));
                                        // The answer isn't produced here; it arrives later when
                                        // the script calls the registered returnJson callback.
                                        runtime.executeScript(methodCall);
                                    }
                                }
                            } catch (Throwable ex) {
                                error(methodID, ex);
                            }
                        }
                    });
                }
            } else {
                // Vars request. It fails with NOT_CONNECTED until the script has reported
                // connected, and on success it also refreshes the sticky connection event.
                workerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (!isJsConnected) {
                                throw new TectonicException("Vote is disconnected",TectonicException.NOT_CONNECTED);
                            }
                            JSONObject vars = getVars();
                            returnJson(methodID,null,vars);
                            updateConnectionEvent(vars);
                        } catch (Exception ex) {
                            error(methodID, ex);
                        }
                    }
                });
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Updates the existing sticky TectonicConnectionEvent, or posts a new one when none has been
     * posted yet or the existing one is not connected.
     */
    private void updateConnectionEvent(JSONObject vars) {
        if (DEBUG) Log.d(TAG,"updateConnectionEvent: "+vars);
        TectonicConnectionEvent sticky = TectonicSDK.eventBus.getStickyEvent(TectonicConnectionEvent.class);
        if (sticky != null && sticky.isConnected()) {
            if (DEBUG) Log.d(TAG,"updating vars on existing sticky event");
            sticky.setVars(vars);
        } else {
            if (DEBUG) Log.d(TAG,"posting new sticky event");
            TectonicSDK.eventBus.postSticky(new TectonicConnectionEvent(vars));
        }
    }

    /**
     * Returning null means the service can't be bound and is driven only through started intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Log.d(TAG,"onBind(doing nothing): "+print(intent));
        return null;
    }


    /**
     * JS setInterval(fn, ms). Ticks from the executor's thread are posted to the worker, where the
     * runtime lives, and the function is called with no receiver or arguments. The first call
     * waits one period: for 30000 it runs at 30 s, 60 s and so on. No ID is returned, and a period
     * of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
     */
    JavaVoidCallback setInterval = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array parameters) {
            if (DEBUG) Log.v(TAG,"setInterval("+print(parameters)+")");
            final V8Function hbFunction = (V8Function) parameters.getObject(0);
            final int duration = parameters.getInteger(1);
            final V8 owner = runtime;

                    Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                            workerThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A tick of a runtime that a later connect released is dropped.
                                    if (owner != runtime) return;
                                    try {
                                        hbFunction.call(null, null);
                                    } catch (Exception e) {
                                        if (DEBUG) Log.w(TAG, "Heartbeat error: " + e.getMessage(), e);
                                    }
                                }
                            });
                        }

                    };
                    if (DEBUG) Log.v(TAG,"Starting heartbeat thread every "+duration+ "ms...");
                    // Only one executor field is held, so any earlier executor is stopped before
                    // a second setInterval replaces the reference.
                    killExecutor();
                    executor = Executors.newSingleThreadScheduledExecutor();
                    executor.scheduleAtFixedRate(runner,duration,duration,TimeUnit.MILLISECONDS);


            JsWrapper.releaseParameters(parameters);

        }
    };

    /**
     * Ignores its arguments and stops whichever heartbeat is running, since only one exists.
     */
    JavaVoidCallback clearInterval = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array parameters) {
            try {
                if (DEBUG) Log.v(TAG, "clearInterval(" + print(parameters) + ")");
                killExecutor();
                JsWrapper.releaseParameters(parameters);
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG,"Error in clearInterval: "+e.getMessage(),e);
            }
        }
    };

    /**
     * Only logs each argument and releases it. Every argument is cast to V8Object, so a primitive
     * argument throws ClassCastException.
     */
    JavaVoidCallback returnVars = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array parameters) {
            if (DEBUG) Log.i(TAG,"returnVars()");
            for(int i =0;i<parameters.length();i++) {
                V8Object obj = (V8Object) parameters.get(i);
                if (DEBUG) Log.i(TAG,"parameters["+i+"]: "+JsWrapper.print(obj));
                JsWrapper.release(obj);
            }

            // auto-release the parameters
            JsWrapper.releaseParameters(parameters);
        }
    };

    /**
     * Registered as bindws. It hands its first argument to the current socket, so connect must
     * have created the socket first.
     */
    JavaVoidCallback bind = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array parameters) {

            if (DEBUG) Log.i(TAG,"binding...");
            try {

                if (DEBUG) Log.i(TAG,"bind("+print(parameters)+")");


                V8Object obj;
                if (parameters.length() > 0) {
                    obj = (V8Object) parameters.get(0);
                    socket.bindMethods(obj);
                }

                JsWrapper.releaseParameters(parameters);
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG,"Error binding: "+e.getMessage(),e);
            }
        }
    };

    /**
     * JS setTimeout(fn, ms), with the function first and the delay second. A delay of zero or
     * less, a non-integer delay or a missing function is logged as an error, and the function
     * never runs; setTimeout(fn, 0) is rejected. No handle is returned, so a timeout can't be
     * cancelled.
     */
    JavaVoidCallback setTimeout = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array parameters) {
            try {
                if (DEBUG) Log.v(TAG, "setTimeout(" + print(parameters) + ")");

                int duration = -1;
                V8Function timeoutFunction = null;

                for (int i=0;i<parameters.length();i++) {
                    Object o = parameters.get(i);
                    if (i == 0) {
                        timeoutFunction = (V8Function) o;
                    } else if (i == 1) {
                        duration = (int) o;
                    }
                }

                if (timeoutFunction != null && duration > 0) {
                    if (DEBUG) Log.d(TAG,"firing timeout delay of "+duration);
                    final V8Function tf = timeoutFunction;
                    // Captured so that a timeout still pending when a later connect replaces the
                    // runtime is skipped.
                    final V8 owner = runtime;
                    workerThread.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A timeout of a runtime that a later connect released is dropped.
                            if (owner != runtime) return;
                            tf.call(null, null);

                            tf.release();
                        }
                    }, duration);
                } else {
                    throw new Exception("Invalid args");
                }
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG,e.getMessage(),e);
            }
        }
    };

    /**
     * Script-side returnJson(methodID, error, data), used by the callback that onStartCommand
     * builds. Both objects are converted to JSON before their handles are released, then passed to
     * the Java returnJson. A call with other than three arguments is only logged. If conversion
     * fails after the ID was read, that ID gets a SYSTEM_ERROR result.
     */
    JavaVoidCallback returnJson = new JavaVoidCallback() {
        @Override
        public void invoke(V8Object v8Object, V8Array args) {
            String methodID = null;

            try {
                if (DEBUG) Log.i(TAG,"returnJson("+print(args)+")");
                if (args.length() == 3) {
                    methodID = (String) args.get(0);
                    V8Object errorResult = (V8Object) args.get(1);
                    V8Object dataResult = (V8Object) args.get(2);

                    JSONObject errorJson = JsWrapper.convertObject(errorResult);
                    JSONObject dataJson = JsWrapper.convertObject(dataResult);
                    JsWrapper.release(errorResult);
                    JsWrapper.release(dataResult);

                    returnJson(methodID, errorJson, dataJson);
                } else {
                    if (DEBUG) Log.w(TAG,"This method call has the wrong parameters (expecting 3, received "+args.length()+").");
                }

                // auto-release the parameters
                JsWrapper.releaseParameters(args);
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG,"Error returning json: "+e.getMessage(),e);
                if (methodID != null) {
                    returnError(methodID, e);
                }
            }
        }
    };

    /**
     * Runs on the worker thread. Every global the script may call while loading (setTimeout,
     * tecEnv, WebSocket, bindws, returnJson, setInterval, clearInterval, localStorage) is
     * registered before the script runs. Then comes the geo check, and then TecApi.init. Any
     * exception propagates, and both callers disconnect when one occurs.
     */
    public void connect() throws Exception {
        if (DEBUG) Log.d(TAG,"Running socketConnect...");

        // A previous runtime is torn down first, and its heartbeats are stopped so they don't fire
        // against it.
        if (runtime != null) {
            killExecutor();
            disconnect();
        }
        runtime = V8.createV8Runtime();

        runtime.registerJavaMethod(setTimeout,"setTimeout");
        V8Object env = new V8Object(runtime);
        runtime.add("tecEnv", env);
        env.registerJavaMethod(this.env, "getDeviceId", "getDeviceId", new Class<?>[0]);
        env.registerJavaMethod(this.env, "getConfig", "getConfig", new Class<?>[0]);
        env.registerJavaMethod(this.env, "getSource", "getSource", new Class<?>[0]);
        env.registerJavaMethod(this.env, "getServiceId", "getServiceId", new Class<?>[0]);
        env.registerJavaMethod(this.env, "getConnectionType","getConnectionType",new Class<?>[0]);
        env.registerJavaMethod(this.env,"getNativeSDKVersion","getNativeSDKVersion",new Class<?>[0]);
        env.registerJavaMethod(this.env.logMessage, "logMessage");
        env.registerJavaMethod(this.env.setConnected, "setConnected");
        env.registerJavaMethod(fileLogger, "logFlush", "logFlush", new Class<?>[0]);
        env.registerJavaMethod(this.env.variablesUpdated, "variablesUpdated");
        // Releasing the Java handle leaves the tecEnv property itself in place in the runtime.
        env.release();

        // A socket left from an earlier connect is destroyed before a new one is bound to this
        // runtime.
        if (socket != null) {
            socket.destroy();
        }
        socket = new SocketController(runtime,workerThread.getHandler(),keyPinStore);
        // Exposes SocketController.start to the script as the WebSocket function. The final true
        // makes J2V8 pass the JS receiver as the first argument, which is why V8Object.class comes
        // first.
        runtime.registerJavaMethod(socket, "start", "WebSocket", new Class<?>[] { V8Object.class, String[].class },true);

        runtime.registerJavaMethod(bind,"bindws");
        runtime.registerJavaMethod(returnJson,"returnJson");

        runtime.registerJavaMethod(setInterval,"setInterval");
        runtime.registerJavaMethod(clearInterval,"clearInterval");

        // A localStorage global with getItem, setItem, removeItem and clear, backed by
        // SharedPreferences.
        LocalStorage ls = new LocalStorage();
        V8Object localStorageV8 = new V8Object(runtime);
        runtime.add("localStorage", localStorageV8);
        localStorageV8.registerJavaMethod(ls, "get", "getItem", new Class<?>[] { Object.class });
        localStorageV8.registerJavaMethod(ls, "set", "setItem", new Class<?>[] { Object.class, Object.class });
        localStorageV8.registerJavaMethod(ls, "remove", "removeItem", new Class<?>[] { Object.class });
        localStorageV8.registerJavaMethod(ls, "clear", "clear", new Class<?>[0]);

        // Can download the config and the script if they aren't cached.
        String js = retrieveJs();

        if (DEBUG) GenUtils.printChunked(TAG, "About to execute: \n" + js);
        runtime.executeScript(js);

        // Served from the cache that retrieveJs just filled, so no second download happens.
        JSONObject config = getConfig();
        String geoCheckUrl = null;
        // The check URL is optional; without a "geoCheck" key it stays null.
        if(config.has("geoCheck")) geoCheckUrl = config.getString("geoCheck");
        if(DEBUG)Log.d(TAG,"Got geocheck url: "+geoCheckUrl);


        if (OverrideUtils.isSettingsAppInstalled(this)) {
            // we want to make sure you can always change settings, so if settings app is installed you will bypass the
            // geocheck so you can always override settings.
            if (DEBUG) Log.d(TAG, "Skipping geocheck because the settings app is installed");
            geoCheckUrl = null;
        }

        // If this throws, connect stops here and TecApi.init never runs.
        GeoCheck.check(geoCheckUrl);

        if (DEBUG) Log.v(TAG,"geoCheckPassed()");

        // Whatever init passes to its callback is forwarded to setConnected, which casts it to
        // boolean, so it must be a boolean.
        String setCallbackWith = "TecApi.init(function (out) {\n";
        setCallbackWith += "tecEnv.logMessage('init response: '+out);\n";
        setCallbackWith += "tecEnv.setConnected(out);\n";
        setCallbackWith += "});";
        if (DEBUG) Log.d(TAG, "About to run: " + setCallbackWith);
        runtime.executeScript(setCallbackWith);

        log("...socketConnect complete.");
    }

    /**
     * Runs the teardown synchronously on the calling thread, not through the worker.
     */
    private void disconnect() {
        socketDisconnect.run();
    }


    /**
     * Like sendInitResponseIfNeeded, this releases the V8 handles after converting.
     */
    public JSONObject getVars() {
        V8Object tecApi = runtime.getObject("TecApi");

        V8Object varVal = tecApi.executeObjectFunction("getVars", null);
        JSONObject convertedVars = JsWrapper.convertObject(varVal);
        varVal.release();
        tecApi.release();
        return convertedVars;
    }

    /**
     * Same pattern as getVars: call the script function, convert the result to JSON, then release
     * both handles.
     */
    private JSONObject getOverrides() {
        V8Object tecApi = runtime.getObject("TecApi");

        V8Object varVal = tecApi.executeObjectFunction("getOverrides", null);
        JSONObject overrides = JsWrapper.convertObject(varVal);
        varVal.release();
        tecApi.release();
        return overrides;
    }

    /**
     * Wraps the converted overrides in a one-element argument array. The function's return value
     * is ignored, and a script error propagates to the caller.
     */
    private void setOverrides(JSONObject overrides) {
        if (DEBUG) Log.d(TAG,"reconnectCallback - setOverrides("+overrides+")");
        V8Object tecApi = runtime.getObject("TecApi");
        V8Object v8overrides = JsWrapper.convert(runtime, overrides);
        V8Array params = new V8Array(runtime);
        params.push(v8overrides);

        tecApi.executeFunction("setOverrides", params);
        params.release();
        v8overrides.release();
        tecApi.release();
    }

    /**
     * Reached from the init branch when already connected and from the setConnected callback. It
     * answers only while connected with an init pending, then clears the ID so the answer goes out
     * once. After setConnected(false), the ID stays pending until a later true.
     */
    private void sendInitResponseIfNeeded() {

        if (isJsConnected && pendingInitMethodID != null) {
            V8Object tecApi = runtime.getObject("TecApi");

            V8Object varsResponse = tecApi.executeObjectFunction("getVars", null);
            JSONObject vars = JsWrapper.convertObject(varsResponse);
            varsResponse.release();
            updateConnectionEvent(vars);

            if (DEBUG) Log.d(TAG,"Sending vars to init callback: "+vars);
            returnJson(pendingInitMethodID,null, vars);
            if (DEBUG) Log.d(TAG, "Clearing pendingInitMethodID:" + pendingInitMethodID);
            pendingInitMethodID = null;


            tecApi.release();
        }
    }

    /**
     * Builds a SYSTEM_ERROR body and sends it through returnJson, which turns it into a failure
     * event.
     */
    private void returnError(String methodID, Exception e) {
        try {
            JSONObject error = new JSONObject();
            error.put("message","Internal error: " + e.getMessage());
            error.put("code",TectonicException.SYSTEM_ERROR); // TODO Identify codes in TectonicException
            returnJson(methodID, error, null);
        } catch (JSONException e1) {
            if (DEBUG) Log.w(TAG,"Error creating error json: "+e.getMessage(),e);
        }
    }

    /**
     * A non-null error is turned into a TectonicException and thrown, so the catch posts it as a
     * failure. Otherwise a success event carries the data, which may be null.
     */
    private void returnJson(String methodID, JSONObject error, JSONObject data) {
        if (DEBUG) Log.d(TAG,String.format("returnJson method(%s) error(%s) data(%s) ",methodID,error,data));
        try {

            if (error != null) {
                throw TectonicException.create(error);
            }
            EventBus.getDefault().post(new JsonResultEvent(methodID, data));
        } catch(Exception e) {
            error(methodID, e);
        }
    }

    /**
     * For example, service ID 42 gives SDK_BASE_URL + "/config/42.json". Zero or a negative ID
     * throws.
     */
    public static String getConfigUrl(int serviceId) throws Exception {
        if (serviceId <= 0) {
            throw new Exception("Invalid service id: " + serviceId);
        }
        return SDK_BASE_URL + "/config/" + serviceId + ".json";
    }

    /**
     * For example, "core-2" gives SDK_BASE_URL + "/js/core-2.js".
     */
    public static String getJsUrl(String fileName) {
        return SDK_BASE_URL + "/js/" + fileName + ".js";
    }

    /**
     * The config is cached for the life of the service once it passes the version check, which
     * runs only on download.
     */
    private JSONObject getConfig() throws TectonicException {
        try {
            if (config == null) {
                String configUrl = getConfigUrl(serviceId);

                log("Downloading config from " + configUrl);

                String configStr = downloadFile(configUrl);
                JSONObject newConfig = new JSONObject(configStr);


                API_VERSION = newConfig.getInt("apiVersion");

                if (newConfig.has("androidVersion")) {
                    if (DEBUG) Log.d(TAG,"Version: checking app version...");
                    // checks version
                    int reqVersion = newConfig.getInt("androidVersion");
                    int currentVersion = getVersionCode();
                    String storeURL = newConfig.getString("googlePlayURL");
                    if (reqVersion > currentVersion) {
                        throw new TectonicMinimumVersionException(currentVersion, reqVersion, storeURL);
                    }
                } else {
                    if (DEBUG) Log.d(TAG,"Version: no app version check needed.");
                }
                config = newConfig;
            }

            return config;
        } catch(UnknownHostException e) {
            // An unresolvable host keeps only the message text and drops the cause.
            throw new TectonicException("Connectivity error downloading config: "+e.getMessage(),TectonicException.CONFIG_DOWNLOAD_FAILED);
        } catch(SSLHandshakeException e) {
            if (DEBUG) Log.w(TAG,"SSL exception downloading config",e);
            throw new TectonicException("Error downloading config",e,TectonicException.CONFIG_DOWNLOAD_FAILED);
        } catch(TectonicException e) {
            // The minimum-version error reaches the caller as it is, with its store link.
            throw e;
        }
        catch(Exception e) {
            throw new TectonicException("Error downloading config",e,TectonicException.CONFIG_DOWNLOAD_FAILED);
        }
    }

    /**
     * Picks the script in order: embedded asset, then cached file, then download. For sdkCore
     * "core-2" it tries the asset core-2.js, then jsDir/core-2.js, then SDK_BASE_URL/js/core-2.js,
     * and the download is cached. A TectonicException from getConfig passes through unchanged.
     */
    private String retrieveJs() throws TectonicException {
        String out;

        try {
            JSONObject config = getConfig();

            // A config with status 0 stops the connect with code -1000 before any script is
            // loaded.
            if (config.has("status") && config.getInt("status") == 0) {
                throw new TectonicException("Sorry this voting service ("+serviceId+") is no longer active",-1000);
            }

            // check version of the file to determine correct one to pull from resources/downloads
            String sdkCore = config.getString("sdkCore");

            // A non-null forced version replaces the config's choice for every lookup below,
            // including the cache file name.
            if (TectonicSDK.FORCE_JS_VERSION != null) {
                // override "sdkCore" to change which js version you load
                sdkCore = TectonicSDK.FORCE_JS_VERSION;
            }

            out = getResourceFileAsString(sdkCore + ".js");
            if (!GenUtils.isBlank(out)) {
                log("Using embedded file from assets");
            } else {

                log("No js found in resources, checking downloads...");

                // first try local
                out = readFile(sdkCore);

                // check for absence of local file
                if (GenUtils.isBlank(out)) {
                    if (DEBUG) Log.d(TAG,"not found: sdkVersionRequired("+sdkCore+")");
                    String jsUrl = getJsUrl(sdkCore);
                    log("Downloading " + jsUrl + "...");
                    out = downloadFile(jsUrl);
                    // The cached file is reused on every later connect, because a non-blank local
                    // copy wins over downloading.
                    writeFile(sdkCore, out);
                    log("...complete.");
                } else {
                    log("Using local js file...");
                }
            }

            return out;
        } catch (JSONException e) {
            throw new TectonicException("Json parse exception",e,TectonicException.JAVASCRIPT_DOWNLOAD_FAILED);
        } catch (IOException e) {
            throw new TectonicException("Error reading/writing file",e,TectonicException.JAVASCRIPT_DOWNLOAD_FAILED);
        }
    }

    /**
     * A missing asset throws IOException from open, which gives null. Content is read line by line
     * with the default charset, joined with "\n" and trimmed.
     */
    private String getResourceFileAsString(String fileName) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(fileName)));

            // read the whole file line by line
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine).append("\n"); // process line

                mLine = reader.readLine();
            }

            if (DEBUG) GenUtils.printChunked(TAG,"got file ("+fileName+") from resources: "+sb);


            return sb.toString().trim();
        } catch (IOException e) {
            if (DEBUG) Log.i(TAG,"JS Not found in SDK resources: "+fileName);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    error(e);
                }
            }
        }
        return null;
    }


    /**
     * The URL must be HTTPS: the cast fails for any other scheme. Connections use the pinned
     * socket factory, a 15 s connect timeout and a 10 s read timeout. Any status below 400 is read
     * as the body, and 400 or above throws IOException. Each line gets a trailing '\n'.
     */
    private String downloadFile(String url) throws IOException {
        String out = null;
        if (DEBUG) Log.d(TAG,"Downloading: "+url);


        InputStream is = null;

        try {

            URL jsUrl = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) jsUrl.openConnection();

            if (keyPinStore == null) throw new IOException("No keyPinStore found");
            conn.setSSLSocketFactory(keyPinStore.getContext().getSocketFactory());
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();

            if (DEBUG) Log.d(TAG, "The response is: " + response);

            if (response < 400) {
                is = conn.getInputStream();

                // reading
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line;
                while( (line=reader.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }

                out = builder.toString();
            } else {
                throw new IOException("Error downloading file, response: "+response);
            }

            if (DEBUG) GenUtils.printChunked(TAG,"Downloaded: "+out);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return out;
    }

    /**
     * For example, "core-2" maps to jsDir/core-2.js.
     */
    private File createFileName(String fn) {
        return new File(jsDir + "/" + fn + ".js");
    }

    // Writes content to a file
    private void writeFile(String fn, CharSequence jsFile) throws IOException {
        File path = createFileName(fn);

        if (!path.exists()) {
            if (!path.createNewFile()) throw new IOException("File creation failed");
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            stream.write(jsFile.toString().getBytes());
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    // Reads text from a file
    private String readFile(String fn) throws IOException {
        File path = createFileName(fn);

        if (!path.exists()) {
            if (DEBUG) Log.w(TAG,"Couldn't find " + path);
            return null;
        } else {
            StringBuilder text = new StringBuilder();

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text.toString();
        }
    }


    /**
     * Writes each message to logcat in debug builds, to the file logger and to EventLogger.
     */
    public void log(String logStr) {
        if (DEBUG) Log.d(TAG,"log:"+logStr);
        fileLogger.logMessage(logStr);
        EventLogger.log(logStr);
    }

    /**
     * Only logs; no result event is posted, so no caller is answered.
     */
    public void error(Object error) {
        //TODO write to log and send out nice alerts
        log("Error: "+error);
    }

    /**
     * Posts a failure result for the given method ID on the default EventBus.
     */
    private void error(String methodID, Throwable e) {
        if (DEBUG) Log.d(TAG,"error(methodID:"+methodID+", error:"+e+")");
        EventBus.getDefault().post(new JsonResultEvent(methodID,e));
    }

    /**
     * Uses the fixed method ID "ERR" instead of a caller's ID.
     */
    private void fatalError(Throwable e) {
        fatalError("ERR",e);
    }

    /**
     * Wraps any cause as JS_RUNTIME_ERROR; the throw and catch just build the exception.
     */
    private void fatalError(String methodID, Throwable e) {
        try {
            throw new TectonicException("Fatal error", e, TectonicException.JS_RUNTIME_ERROR);
        } catch (TectonicException ex) {
            EventBus.getDefault().post(new JsonResultEvent(methodID, ex));
        }
    }

    /**
     * Case-sensitive test for "Runtime" in the message. A blank or null message gives false.
     */
    private boolean isJsError(Throwable e) {
        String msg = e.getMessage();
        if (!GenUtils.isBlank(msg) && msg.contains("Runtime")) {
            if (DEBUG) Log.d(TAG,"is sdk js runtime error");
            return true;
        }
        return false;
    }

    private void enableConnectionMonitor(boolean enable) {
        if (enable) {
            connMonitor = new ConnectivityMonitor(this);
        } else {
            try {
                if (connMonitor != null) {
                    connMonitor.disconnect(this);
                }
                connMonitor = null;
            } catch (Exception e) {
                if (DEBUG)Log.w(TAG,"Error enabling conn monitor: "+e.getMessage(),e);
            }
        }
    }

    /**
     * Both report false while no socket exists.
     */
    private boolean isConnecting() {
        return (socket != null ? socket.isConnecting() : false);
    }

    private boolean isConnected() {
        return (socket != null ? socket.isConnected() : false);
    }

    /**
     * POSTING mode runs this on the thread that posted the event. It records the connection type
     * for tecEnv, then calls TecApi.onOnline or onOffline on the worker. With no runtime the
     * message "Can't send onOnline - no runtime available" has lowercase "runtime", so isJsError
     * is false, and going online triggers a full connect. Before any init that connect fails in
     * getConfigUrl and disconnects.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChange(final ConnectivityEvent ev) {
        if (DEBUG) Log.d(TAG,"Connectivity change: "+ev+" isConnecting:"+isConnecting()+", isConnected:"+isConnected());
        if (isConnecting()) {
            if (DEBUG) Log.w(TAG,"Ignoring connectivity change, we are in the process of connecting...");
        } else {
            env.setConnectionType(ev.getConnectionType());
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    String methodToSend = "onOnline"; // assume connected
                    try {
                        if (!ev.isConnected()) {
                            methodToSend = "onOffline";
                        }
                        if (DEBUG) Log.d(TAG, "Calling " + methodToSend);
                        if (runtime != null) {
                            runtime.executeScript("TecApi." + methodToSend + "();");
                        } else {
                            throw new Exception("Can't send " + methodToSend + " - no runtime available");
                        }
                    } catch(Throwable ex) {
                        if (DEBUG) Log.w(TAG, "Error calling " + methodToSend + ": " + ex.getMessage(), ex);
                        if (isJsError(ex)) {
                            fatalError(ex); // injects the error into EventBus
                        } else {
                            // Only a change to online retries the connect; failures while offline
                            // are just logged.
                            if (ev.isConnected()) {
                                try {
                                    connect();
                                } catch(Throwable ex1) {
                                    if (DEBUG) Log.w(TAG,"Connect failed: "+ex1.getMessage(),ex1);
                                    disconnect();
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Returns 0 if the package lookup fails, so any positive required version then throws in
     * getConfig.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch(Exception e) {
            Log.w(TAG,e.getMessage(),e);
            return 0;
        }
    }


    /**
     * Stores script localStorage values in SharedPreferences as "key-TYPE" entries, where the
     * suffix records the Java type so get can rebuild it. For example, setItem("score", 5) writes
     * "score-INT" = 5, and getItem("score") finds that entry and returns 5.
     */
    class LocalStorage {
        private static final String INT = "INT";
        private static final String STR = "STR";
        private static final String DIV = "-";
        private static final String ARR = "ARR";
        private static final String JSON = "JSN";
        private static final String DATE = "DAT";
        private static final String BOOL = "BOO";
        private static final String LONG = "LNG";

        /**
         * Each connect creates a new instance, but all of them share the same preference file.
         */
        SharedPreferences sp = getSharedPreferences("JS.localStorage",MODE_PRIVATE);

        public Object get(Object keyV8) {
            if (DEBUG) Log.d(TAG,"get("+keyV8+")");
            String key = convertKey(keyV8);

            // Lookup is by prefix "key-" followed only by a type suffix, so "a" does not match
            // entries of "a-b". Any match count other than one returns null.
            List<String> realKeyList = getAllKeysWithPrefix(key + DIV);
            if (realKeyList.size() < 1) {
                return null;
            } else if (realKeyList.size() > 1) {
                if (DEBUG) Log.w(TAG,"Found multiple objects with '"+key+"': "+realKeyList);
                return null;
            }

            // determine type and convert accordingly
            String fullKey = realKeyList.get(0);
            // For example, "my-key-STR" splits into my, key and STR, so a key that itself contains
            // "-" still yields its type.
            String [] keyParts = fullKey.split(TecService.LocalStorage.DIV);
            // The type is taken from the last part of the key.
            String type = keyParts[keyParts.length - 1];

            switch(type) {
                case INT: return getInt(fullKey);
                case STR: return getString(fullKey);
                case BOOL: return getBool(fullKey);
                case LONG: return getLong(fullKey);
                // Elements are read back with getString and pushed as strings, not as their
                // original JSON types.
                case ARR:
                    try {
                        String arrStr = getString(fullKey);
                        JSONArray arr = new JSONArray(arrStr);
                        V8Array outArr = new V8Array(runtime);
                        for (int i=0;i<arr.length();i++) {
                            outArr.push(arr.getString(i));
                        }

                        return outArr;
                    } catch (Exception e) {
                        if (DEBUG) Log.w(TAG,e);
                    }
                case JSON:
                    try {
                        String jsonStr = getString(fullKey);
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        V8Object val = JsWrapper.convert(runtime, jsonObj);
                        log("Returning: "+print(val));
                        return val;
                    } catch (Exception e) {
                        if (DEBUG) Log.w(TAG,e);
                    }
                default: if (DEBUG) Log.w(TAG,"Don't recognise: "+fullKey); break;
            }
            // TODO implement others


            return null;
        }

        /**
         * A null value is ignored and leaves any stored entry in place. A value matching none of
         * the types, such as a Double, is stored through toString under STR and comes back as a
         * string.
         */
        public void set(Object key, Object value) {
            if (value == null) {
                log("setItem('"+key+",null): Value is null, ignoring");
            } else {
                key = convertKey(key);
                remove(key);

                // Types are checked from most to least specific, with V8Array before V8Object
                // since an array is also an object. Any earlier "key-TYPE" entry is removed first.
                if (value instanceof V8Array) {
                    // process array into json array
                    V8Array arr = (V8Array) value;
                    JSONArray outArr = new JSONArray();
                    for (int i = 0; i < arr.length(); i++) {
                        outArr.put(arr.get(i));
                    }
                    // The array is stored as JSON text, so nested values keep their JSON form.
                    setString(key + DIV + ARR, outArr.toString());
                } else if (value instanceof String) {
                    setString(key + DIV + STR, value.toString());
                } else if (value instanceof Integer) {
                    setInt(key + DIV + INT, (int) value);
                } else if (value instanceof Long) {
                    setLong(key + DIV + LONG, (long) value);
                } else if (value instanceof Boolean) {
                    setBool(key + DIV + BOOL, Boolean.valueOf(value.toString()));
                } else if (value instanceof V8Object) {
                    // The object is converted to JSON and stored as text, and get converts it back
                    // to a V8Object.
                    Object v = JsWrapper.convert((V8Object) value);
                    setString(key + DIV + JSON, v.toString());
                } else {
                    if (DEBUG) Log.w(TAG, "Couldn't find type for this: " + print(value));
                    setString(key + DIV + STR, value.toString());
                }
            }
        }

        /**
         * Removes the key's entries, whatever the type suffix they were stored with.
         */
        public void remove(Object key) {
            // Collects all removals in one editor. apply() writes them asynchronously but updates
            // the in-memory map at once.
            SharedPreferences.Editor editor = sp.edit();
            for (String fullKey : getAllKeysWithPrefix(convertKey(key) + DIV)) {
                editor.remove(fullKey);
            }
            editor.apply();
        }

        /**
         * Wipes every entry in this preference file.
         */
        public void clear() {
            sp.edit().clear().apply();
        }


        /**
         * Missing keys give null here, 0 from getInt and getLong, and false from getBool. get only
         * calls these with keys it has just found.
         */
        private String getString(Object key) {
            String value = sp.getString(convertKey(key), null);
            if (DEBUG) Log.d(TAG,"getString("+key+"): "+value);
            return value;
        }

        private void setString(Object key, String value) {
            if (DEBUG) Log.d(TAG,"setString("+key+", "+value+")");
            sp.edit().putString(convertKey(key), value).apply();
        }

        private Integer getInt(Object key) {
            return sp.getInt(convertKey(key), 0);
        }

        private void setInt(Object key, int value) {
            sp.edit().putInt(convertKey(key), value).apply();
        }

        private long getLong(Object key) {
            long value = sp.getLong(convertKey(key), 0);
            if (DEBUG) Log.d(TAG,"getLong("+key+"): "+value);
            return value;
        }

        private void setLong(Object key, long value) {
            if (DEBUG) Log.d(TAG,"setLong("+key+", "+value+")");
            sp.edit().putLong(convertKey(key), value).apply();
        }

        private Boolean getBool(Object key) {
            return sp.getBoolean(convertKey(key), false);
        }

        private void setBool(Object key, boolean value) {
            sp.edit().putBoolean(convertKey(key), value).apply();
        }

        /**
         * A non-String key is logged with a stack trace and converted with toString. A null key
         * throws NullPointerException.
         */
        private String convertKey(Object key) {
            if (DEBUG) Log.v(TAG,"convertKey("+key+")");
            if (key instanceof String) {
                return (String)key;
            } else {
                GenUtils.printStack("Not sure what this is: "+key+" ("+key.getClass()+"): "+print(key));
                return key.toString();
            }
        }

        /**
         * Scans every entry in the file on each call, so the cost grows with the number of stored
         * keys.
         */
        private List<String> getAllKeysWithPrefix(String prefix) {

            List<String> out = new ArrayList<String>();

            for(Iterator<String> i = sp.getAll().keySet().iterator();i.hasNext();) {
                String key = i.next();
                if (key.startsWith(prefix) && key.indexOf(DIV, prefix.length()) < 0) {
                    out.add(key);
                }
            }

            return out;
        }
    }

    /**
     * Reads live service state for the script. connect registers the getters by name and the
     * callbacks under their field names.
     */
    class TecEnv {

        /**
         * Only logs its argument and releases the handle.
         */
        public void create(V8Object object) {
            if (TectonicSDK.DEBUG) Log.d(TAG,"Calling TecEnv.create: "+object);
            object.release();
        }

        public String getDeviceId() {
            return TectonicSDK.getAndroidDeviceId(getCtx());
        }

        /**
         * Converts the cached config on each call, so the script gets a new object every time.
         */
        public V8Object getConfig() {
            return JsWrapper.convert(runtime, config);
        }

        public String getNativeSDKVersion() {
            return TectonicSDK.VERSION_NAME;
        }

        public int getServiceId() {
            return serviceId;
        }

        /**
         * Null until the first connectivity event that arrives while the socket isn't connecting.
         */
        private String connectionType;

        public String getConnectionType() {
            return connectionType;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        public String getSource() {
            return "google";
        }

        /**
         * The first argument must be a JS boolean. The flag is updated first, so showUIConnected
         * and sendInitResponseIfNeeded both see the new value.
         */
        JavaVoidCallback setConnected = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array parameters) {
                if (DEBUG) Log.i(TAG,"setConnected("+print(parameters)+")");
                isJsConnected = (boolean) parameters.get(0);

                showUIConnected(isJsConnected);

                JsWrapper.releaseParameters(parameters);

                sendInitResponseIfNeeded();
            }
        };

        /**
         * Joins the arguments with ", " and writes null ones as "null". For example,
         * logMessage('a', 1) logs "a, 1". Output goes to EventLogger only, not to the file logger.
         */
        public JavaVoidCallback logMessage = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array parameters) {
                // grab the string:
                try {
                    StringBuilder outBuilder = new StringBuilder();
                    for (int i = 0; i < parameters.length(); i++) {
                        String out = "null";
                        Object o = parameters.get(i);

                        if (o != null) out = o.toString();

                        if (i != 0) {
                            outBuilder.append(", ");
                        }
                        outBuilder.append(out);
                    }
                    if (DEBUG) Log.d(TAG, "tecEnv.logMessage(" + outBuilder + ")");
                    EventLogger.log(outBuilder.toString());
                    JsWrapper.release(v8Object);
                    JsWrapper.releaseParameters(parameters);
                } catch(Exception e) {
                    if (DEBUG) Log.w(TAG,"Couldn't log message: "+e.getMessage(),e);
                }
            }
        };

        /**
         * Converts the first argument to JSON and posts it as a VarUpdateEvent on the default
         * EventBus. Any failure, such as a non-object argument, is only logged.
         */
        public JavaVoidCallback variablesUpdated = new JavaVoidCallback() {
            @Override
            public void invoke(V8Object v8Object, V8Array parameters) {
                if (DEBUG) Log.i(TAG,"variablesUpdated("+print(parameters)+")");
                try {
                    V8Object varsV8 = (V8Object) parameters.get(0);

                    JSONObject vars = JsWrapper.convertObject(varsV8);
                    varsV8.release();

                    EventBus.getDefault().post(new VarUpdateEvent(vars));
                    JsWrapper.release(v8Object);
                    JsWrapper.releaseParameters(parameters);
                } catch (Exception e) {
                    if (DEBUG) Log.w(TAG,"Error in variablesUpdated: "+e.getMessage(),e);
                }
            }
        };


    }
}
