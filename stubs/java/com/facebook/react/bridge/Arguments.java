// Stands in for React Native's Arguments: builds maps and arrays and converts them to and from Bundles.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A value read from a Bundle or list, as JS would get it. */
    private static Object fromValue(Object v) {
        if (v instanceof Bundle) return fromBundle((Bundle) v);
        if (v instanceof List) return fromList((List<?>) v);
        if (v != null && v.getClass().isArray()) return fromArray(v);
        if (v instanceof Character) return v.toString();
        // Any other value, such as a Long or a Parcelable, passes through unchanged, whereas React
        // Native's Bundle and array converters take only strings, numbers, booleans, bundles,
        // lists and arrays and throw IllegalArgumentException on the rest.
        return v;
    }

    public static WritableArray fromArray(Object array) {
        WritableNativeArray out = new WritableNativeArray();
        for (int i = 0, n = Array.getLength(array); i < n; i++) out.add(fromValue(Array.get(array, i)));
        return out;
    }

    public static WritableArray fromList(List<?> list) {
        WritableNativeArray out = new WritableNativeArray();
        for (Object v : list) out.add(fromValue(v));
        return out;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        for (String key : bundle.keySet()) map.put(key, fromValue(bundle.get(key)));
        return map;
    }

    public static ArrayList<Object> toList(ReadableArray array) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object v : array.toArrayList()) out.add(toValue(v));
        return out;
    }

    private static Object toValue(Object v) {
        if (v instanceof ReadableMap) return toBundle((ReadableMap) v);
        if (v instanceof ReadableArray) return toList((ReadableArray) v);
        return v;
    }

    public static Bundle toBundle(ReadableMap map) {
        if (map == null) return null;
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : map.toHashMap().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v == null || v instanceof String) bundle.putString(key, (String) v);
            else if (v instanceof Boolean) bundle.putBoolean(key, (Boolean) v);
            else if (v instanceof Integer) bundle.putInt(key, (Integer) v);
            else if (v instanceof Number) bundle.putDouble(key, ((Number) v).doubleValue());
            else if (v instanceof ReadableMap) bundle.putBundle(key, toBundle((ReadableMap) v));
            else if (v instanceof ReadableArray) bundle.putSerializable(key, toList((ReadableArray) v));
            else throw new IllegalArgumentException("Could not convert " + v.getClass());
        }
        return bundle;
    }
}
