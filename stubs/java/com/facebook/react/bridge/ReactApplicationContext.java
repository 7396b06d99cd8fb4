/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext: the ReactContext
 * made on the application context, which native modules receive.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
