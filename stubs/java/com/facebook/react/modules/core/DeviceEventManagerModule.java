/*
 * Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its
 * JS module interface RCTDeviceEventEmitter, through which Java emits events to JS (ReactContext
 * records them).
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
