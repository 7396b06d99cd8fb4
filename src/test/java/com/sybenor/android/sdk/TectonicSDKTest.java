/*
 * Drives TectonicSDKBridge end to end against a local voting server, which tests reset and steer
 * through Stubs.control. Before each test the server is reset, the device id is fixed in
 * Settings.Secure and the bridge is fetched. attach then registers this test as a subscriber and
 * lets TecServiceHost run the started service and main looper until a connection event arrives.
 * Tests then read variables, vote and check the server's counts, or make the server refuse and
 * check the error code. One test runs SocketController alone in a bare V8 runtime.
 */
package com.sybenor.android.sdk;

import static co.evrato.fancompanion.Stubs.TECTONIC;
import static co.evrato.fancompanion.Stubs.control;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;
import com.sybenor.android.sdk.js.SocketController;
import com.sybenor.android.sdk.utils.KeyPinStore;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK against the voting server's replacement (stubs/tectonic, started by stubs/start.sh):
 * TecService downloads the config and the JS core and runs the core in V8, which talks to the
 * server over its websocket (J2V8 on x86_64; elsewhere its Rhino replacement, stubs/j2v8).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TectonicSDKTest {
    /**
     * Set as ANDROID_ID in setUp; the register control calls send the same value, so the server
     * recognises this device.
     */
    private static final String DEVICE = "sdk-test-device";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built as a field, so its constructor replaces the default EventBus and clears the SDK
     * instance before setUp calls getInstance.
     */
    private final TecServiceHost host = new TecServiceHost();
    /**
     * Collects every connection event delivered to onConnection; attach returns the first one.
     */
    private final List<TectonicConnectionEvent> connections = new CopyOnWriteArrayList<>();
    private TectonicSDKBridge sdk;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so registrations, a closed window, a geo block or a changed config
        // from an earlier test do not carry over.
        control(TECTONIC, "reset", "{}");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        sdk = TectonicSDKBridge.getInstance(app);
    }

    @After
    public void tearDown() {
        if (sdk != null) {
            // sdk stays null if setUp failed before getInstance.
            sdk.detach(this);
        }
        // Destroys the service, unregisters the SDK instance and clears sticky events, so the next
        // test starts clean.
        host.close();
    }

    @Subscribe
    public void onConnection(TectonicConnectionEvent event) {
        connections.add(event);
    }

    private TectonicConnectionEvent attach() throws Exception {
        sdk.attach(this);
        // Until an event arrives, await keeps handing started intents to the service and running
        // the looper, failing after 20 seconds.
        host.await("a connection event", 20000, () -> !connections.isEmpty());
        return connections.get(0);
    }

    /**
     * Success and error both go into slot 0, so callers wait for it to be non-null and then cast
     * it to JSONObject or TectonicException.
     */
    private static TectonicSDK.Callback<JSONObject> into(final Object[] result) {
        return new TectonicSDK.Callback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject json) {
                result[0] = json;
            }

            @Override
            protected void onError(TectonicException e) {
                result[0] = e;
            }
        };
    }

    @Test
    public void startsFromTheDownloadedCoreAndGetsTheVariables() throws Exception {
        JSONObject vars = attach().getVars();

        // The JS core was downloaded into the app's files directory under this name.
        assertTrue(new File(app.getFilesDir(), "tec-core.js").exists());
        assertTrue(vars.getJSONObject("primaryVote").getBoolean("voteOpen"));
        assertEquals("Ava Sterling", vars.getJSONObject("primaryVote").getJSONArray("contestants").getJSONObject(0).getString("name"));
        assertFalse(vars.getJSONObject("userAccount").getBoolean("authenticated"));
        // These are the server's reset values: an unregistered device is not authenticated and has
        // 3 free votes.
        assertEquals(3, vars.getJSONObject("userAccount").getInt("freeVotesLeft"));
    }

    @Test
    public void aVoteIsCountedAndTheVotesLeftComeBackChanged() throws Exception {
        // Registering the device before attach makes the account authenticated.
        control(TECTONIC, "register", "{\"deviceId\": \"" + DEVICE + "\"}");
        assertTrue(attach().getVars().getJSONObject("userAccount").getBoolean("authenticated"));
        Object[] update = new Object[1], result = new Object[1];
        // Updates arrive keyed by the full dotted path, as the freeVotesLeft read further down
        // shows.
        sdk.addListener("userAccount.*", into(update));

        sdk.vote(12, 1, into(result));
        // The result and the account update can arrive in either order, so the wait needs both.
        host.await("the vote's result", 10000, () -> result[0] != null && update[0] != null);

        assertTrue(((JSONObject) result[0]).getBoolean("success"));
        // 3 free votes minus the one just used leaves 2.
        assertEquals(2, ((JSONObject) update[0]).getInt("userAccount.freeVotesLeft"));
        // The server's count under key "12" went from 0 to 1.
        assertEquals(1, new JSONObject(control(TECTONIC, "counts", "{}")).getJSONObject("counts").getInt("12"));
    }

    @Test
    public void aVoteAfterTheWindowClosedIsRefusedWith406() throws Exception {
        control(TECTONIC, "register", "{\"deviceId\": \"" + DEVICE + "\"}");
        attach();
        // The window is closed only after attach, so the connection itself succeeds.
        control(TECTONIC, "window", "{\"voteOpen\": false}");
        Object[] result = new Object[1];

        sdk.vote(12, 1, into(result));
        host.await("the vote's result", 10000, () -> result[0] != null);

        assertEquals(406, ((TectonicException) result[0]).getErrorCode());
        // The refused vote leaves the server's count at 0.
        assertEquals(0, new JSONObject(control(TECTONIC, "counts", "{}")).getJSONObject("counts").getInt("12"));
    }

    @Test
    public void aStartFromABlockedPlaceEndsInTheGeoBlockedError() throws Exception {
        // The geo block is set before attach, so the very first connection event carries the
        // error.
        control(TECTONIC, "geo", "{\"blocked\": true}");

        TectonicConnectionEvent event = attach();

        assertFalse(event.isConnected());
        assertEquals(TectonicException.GEO_BLOCKED, event.getError().getErrorCode());
    }

    @Test
    public void aSocketThatTheScriptClosesWhileConnectingNeverOpens() throws Exception {
        // A runtime of the test's own, apart from the service; it is released in finally.
        V8 runtime = V8.createV8Runtime();
        try {
            SocketController socket = new SocketController(runtime, new Handler(Looper.getMainLooper()), KeyPinStore.getInstance(app));
            runtime.executeScript("var ws = {opened: false, closed: false, onopen: function () { ws.opened = true; }, onclose: function () { ws.closed = true; }};");
            // Same host and path prefix, with the scheme switched to wss for the websocket.
            socket.start(new V8Object(runtime), TECTONIC.replace("https:", "wss:") + "/ws");
            socket.bindMethods(runtime.getObject("ws"));
            // The script closes the socket right after start and bind, before the connection can
            // complete.
            runtime.executeScript("ws.close();");

            waitUntil("the script's close", 5000, () -> Boolean.TRUE.equals(runtime.executeScript("ws.closed")));
            long connected = System.currentTimeMillis() + 2000;
            // Waits two more seconds, so a connect that finishes late would have had time to call
            // onopen.
            waitUntil("the connect's end", 2000, () -> System.currentTimeMillis() > connected);
            assertEquals(false, runtime.executeScript("ws.opened"));
            assertFalse(socket.isConnected());
        } finally {
            runtime.release(false);
        }
    }

    @Test
    public void anAppBelowTheRequiredVersionEndsInTheOutOfDateErrorWithTheStoreLink() throws Exception {
        // Version 99999 is above the app's version, so the config rejects it and supplies the
        // store link.
        control(TECTONIC, "config", "{\"androidVersion\": 99999, \"googlePlayURL\": \"market://details?id=app\"}");
        try {
            TectonicConnectionEvent event = attach();

            assertFalse(event.isConnected());
            assertEquals(TectonicException.APPLICATION_OUT_OF_DATE, event.getError().getErrorCode());
            assertEquals("market://details?id=app", ((TectonicMinimumVersionException) event.getError()).getUpgradeUrl());
        } finally {
            // Resets the config even when an assertion fails.
            control(TECTONIC, "reset", "{}");
        }
    }
}
