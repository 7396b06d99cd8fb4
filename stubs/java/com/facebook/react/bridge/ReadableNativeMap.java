/*
 * Stand-in for React Native's com.facebook.react.bridge.ReadableNativeMap, the ReadableMap that
 * React Native hands to @ReactMethods: here over a Java map of the JS values (JS numbers as any
 * Number, objects as Maps, arrays as Lists), made by Arguments.makeNativeMap.
 */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    private final Map<String, Object> values;

    ReadableNativeMap(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    /**
     * In this stub a missing key gives a NullPointerException on unboxing and a value of the wrong
     * type a ClassCastException, where React Native throws NoSuchKeyException or
     * UnexpectedNativeTypeException.
     */
    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray getArray(String name) {
        return new ReadableNativeArray((List<Object>) values.get(name));
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        return new ReadableNativeMap((Map<String, Object>) values.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
