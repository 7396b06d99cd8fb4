/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableArray: a JS array passed to Java.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);
}
