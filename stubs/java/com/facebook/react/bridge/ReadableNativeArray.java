/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableNativeArray: a JS array over a
 * Java list of the JS values (see ReadableNativeMap).
 */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class ReadableNativeArray implements ReadableArray {

    private final List<Object> values;

    /**
     * Wraps a plain Java list, whereas React Native's class is built in native code.
     */
    ReadableNativeArray(List<Object> values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray getArray(int index) {
        return new ReadableNativeArray((List<Object>) values.get(index));
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(int index) {
        return new ReadableNativeMap((Map<String, Object>) values.get(index));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
