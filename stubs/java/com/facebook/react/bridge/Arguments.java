/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the map that a JS call
 * passes to a @ReactMethod, from Java values (Maps for objects, Lists for arrays).
 */
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {

    public static ReadableNativeMap makeNativeMap(Map<String, Object> map) {
        return new ReadableNativeMap(map);
    }
}
