package com.sybenor.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import co.evrato.fancompanion.Stubs;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's part for the Tectonic SDK under Robolectric, where startService and
 * stopService run no service: hands each started intent to one TecService (created with the
 * first), lists it among the running services while it lives, destroys it on stopService, and
 * runs the main looper meanwhile.
 */
public class TecServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TecService> service;
    private int startId;

    /**
     * Starts from a new default EventBus and no SDK: screens of earlier tests, whose activities
     * are never destroyed, stay subscribed to the old bus and get no events of this test.
     */
    public TecServiceHost() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TectonicSDK.eventBus = EventBus.getDefault();
        TectonicSDK.instance = null;
    }

    /** Plays the host until the condition holds; fails after timeoutMs. */
    public void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        Stubs.waitUntil(what, timeoutMs, () -> {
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
            return condition.getAsBoolean();
        });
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
}
