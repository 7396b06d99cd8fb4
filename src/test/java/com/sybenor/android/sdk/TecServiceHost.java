package com.sybenor.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.evrato.fancompanion.BuildConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the Android host's part for the Tectonic SDK under Robolectric, where startService and
 * stopService run no service: hands each started intent to one TecService (created with the
 * first), lists it among the running services while it lives, destroys it on stopService, and
 * runs the main looper. Also posts to the voting server's control API (stubs/tectonic).
 */
public class TecServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TecService> service;
    private int startId;

    /** Plays the host until the condition holds; fails after timeoutMs. */
    public void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(TecService.class, intent).create();
                    running(true);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            if (shadowOf(app).getNextStoppedService() != null) {
                destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Ends what a test started: the service, and the SDK's statics that outlive a test. */
    public void close() {
        destroy();
        if (TectonicSDK.instance != null && EventBus.getDefault().isRegistered(TectonicSDK.instance)) {
            EventBus.getDefault().unregister(TectonicSDK.instance);
        }
        TectonicSDK.instance = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void destroy() {
        if (service != null) {
            service.destroy();
            service = null;
            running(false);
        }
    }

    private void running(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, TecService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** POST /control/ACTION with a JSON body to the voting server; its JSON answer. */
    public static JSONObject control(String action, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BuildConfig.TECTONIC_URL + "/control/" + action).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
