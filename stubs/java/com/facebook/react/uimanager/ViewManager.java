// Stands in for React Native's ViewManager: creates views and applies @ReactProp setters as the UI manager would.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public abstract class ViewManager<T extends View> {
    private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<>();
    private static int sNextTag = 2;

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Creates the view, gives it the next view tag as its id, and adds its event emitters. */
    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        synchronized (ViewManager.class) {
            // Tags are counted here, from 2 upward in steps of 2, unlike React Native, where the
            // UI manager hands each view its tag.
            view.setId(sNextTag);
            sNextTag += 2;
        }
        addEventEmitters(reactContext, view);
        return view;
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {}

    protected void onAfterUpdateTransaction(T view) {}

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        Map<String, Method> setters = setters();
        for (Map.Entry<String, Object> e : props.toHashMap().entrySet()) {
            Method m = setters.get(e.getKey());
            if (m == null) continue;
            try {
                m.invoke(this, viewToUpdate, propValue(m, e.getValue()));
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException ex) {
                throw new IllegalArgumentException("Error while updating property '" + e.getKey() + "' of a view managed by: " + getName(),
                        ex instanceof InvocationTargetException ? ex.getCause() : ex);
            }
        }
        onAfterUpdateTransaction(viewToUpdate);
    }

    private Map<String, Method> setters() {
        return SETTERS.computeIfAbsent(getClass(), c -> {
            Map<String, Method> found = new HashMap<>();
            for (; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    ReactProp p = m.getAnnotation(ReactProp.class);
                    // Only two-parameter @ReactProp methods are found; React Native also applies
                    // @ReactPropGroup setters, which this stub never calls.
                    if (p == null || m.getParameterTypes().length != 2 || found.containsKey(p.name())) continue;
                    m.setAccessible(true);
                    found.put(p.name(), m);
                }
            }
            return found;
        });
    }

    private static Object propValue(Method m, Object v) {
        ReactProp p = m.getAnnotation(ReactProp.class);
        Class<?> t = m.getParameterTypes()[1];
        if (t == boolean.class) return v == null ? p.defaultBoolean() : (Boolean) v;
        if (t == int.class) return v == null ? p.defaultInt() : ((Number) v).intValue();
        if (t == float.class) return v == null ? p.defaultFloat() : ((Number) v).floatValue();
        if (t == double.class) return v == null ? p.defaultDouble() : ((Number) v).doubleValue();
        if (v == null) return null;
        if (t == Integer.class) return ((Number) v).intValue();
        if (t == Float.class) return ((Number) v).floatValue();
        if (t == Double.class) return ((Number) v).doubleValue();
        return v;
    }

    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {}

    public @Nullable Map<String, Integer> getCommandsMap() {
        return null;
    }

    public @Nullable Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
