// Stands in for React Native's WritableNativeArray: a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override public boolean getBoolean(int index) { return (Boolean) get(index); }
    @Override public double getDouble(int index) { return ((Number) get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) get(index)).intValue(); }
    @Override public String getString(int index) { return (String) get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) get(index); }
    /**
     * Values pushed with pushInt come back as Integer, whereas React Native sends numbers across
     * as doubles and gives them back as Double.
     */
    @Override public ArrayList<Object> toArrayList() { return new ArrayList<>(this); }

    @Override public void pushBoolean(boolean value) { add(value); }
    @Override public void pushInt(int value) { add(value); }
    @Override public void pushString(String value) { add(value); }
    @Override public void pushMap(ReadableMap map) { add(map); }
}
