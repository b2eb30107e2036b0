// Stands in for React Native's WritableNativeMap: a plain Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    private Object value(String name) {
        if (!containsKey(name)) throw new NoSuchKeyException(name);
        return get(name);
    }

    @Override public boolean hasKey(String name) { return containsKey(name); }
    @Override public boolean getBoolean(String name) { return (Boolean) value(name); }
    @Override public double getDouble(String name) { return ((Number) value(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) value(name)).intValue(); }
    @Override public String getString(String name) { return (String) value(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) value(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) value(name); }

    /**
     * Integers put with putInt stay Integer in this copy, whereas React Native's toHashMap gives
     * every number as a Double.
     */
    @Override public HashMap<String, Object> toHashMap() { return new LinkedHashMap<>(this); }

    @Override public void putBoolean(String key, boolean value) { put(key, value); }
    @Override public void putDouble(String key, double value) { put(key, value); }
    @Override public void putInt(String key, int value) { put(key, value); }
    @Override public void putString(String key, String value) { put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { put(key, value); }
}
