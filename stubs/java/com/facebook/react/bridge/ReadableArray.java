// Stands in for React Native's ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Offers no isNull or getType, unlike React Native's ReadableArray.
 */
public interface ReadableArray {
    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
