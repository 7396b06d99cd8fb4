package com.sybenor.android.sdk.utils;

import android.util.Log;

import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.event.LogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Use this for logging events that need to be broadcasted and consumed by other packages, esp.
 * reference apps.  Sending a log at debug level to EventLogger will cause it to be broadcasted
 * on EventBus AND to system Log depending on setup.
 */

public class EventLogger {

    private static String TAG = "EventLog";
    private static boolean logEventEnabled = false;

    /**
     * A message goes to logcat only when TectonicSDK.JS_TO_LOGCAT is set. It is posted as a
     * LogEvent only after setLogEventEnabled(true). With both off it is dropped.
     */
    public static void log(String msg)
    {
        if(TectonicSDK.JS_TO_LOGCAT) Log.d(TAG, msg);
        if(logEventEnabled) EventBus.getDefault().post(new LogEvent(msg));
    }

    public static void setLogEventEnabled(boolean b)
    {
        logEventEnabled = b;
    }
}
