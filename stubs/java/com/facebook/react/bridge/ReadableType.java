// Stands in for React Native's ReadableType.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    static ReadableType of(Object v) {
        if (v == null) return Null;
        if (v instanceof java.lang.Boolean) return Boolean;
        if (v instanceof java.lang.Number) return Number;
        if (v instanceof java.lang.String) return String;
        if (v instanceof java.util.Map) return Map;
        return Array;
    }
}
