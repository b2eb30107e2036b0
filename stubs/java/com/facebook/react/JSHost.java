// The JS side of the stand-in for React Native's host: keeps, in order, the app events, view events and root-view unmounts that reach JS.
package com.facebook.react;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;

public final class JSHost {
    public static final class Event {
        public final String name;
        public final int viewTag;
        public final Object data;

        Event(String name, int viewTag, Object data) {
            this.name = name;
            this.viewTag = viewTag;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + (viewTag < 0 ? "" : "@" + viewTag) + " " + data;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    private static final class Side implements RCTNativeAppEventEmitter, RCTEventEmitter {
        @Override
        public void emit(String eventName, Object data) {
            add(new Event(eventName, -1, data));
        }

        @Override
        public void receiveEvent(int targetTag, String eventName, WritableMap event) {
            add(new Event(eventName, targetTag, event));
        }
    }

    private static final Side SIDE = new Side();

    private JSHost() {}

    /** The JS module the native side calls through (ReactContext.getJSModule). */
    public static <T> T jsModule(Class<T> type) {
        // Only the app-event and view-event emitters exist here, and any other JS module interface
        // throws, whereas React Native returns a proxy for any JavaScriptModule interface.
        if (type.isInstance(SIDE)) return type.cast(SIDE);
        throw new IllegalArgumentException("No JS module " + type.getName());
    }

    /** AppRegistry.unmountApplicationComponentAtRootTag: kept as an event on the root view's tag. */
    static void unmountApplicationComponentAtRootTag(int rootTag) {
        add(new Event("unmountApplicationComponentAtRootTag", rootTag, null));
    }

    private static synchronized void add(Event e) {
        EVENTS.add(e);
    }

    public static synchronized List<Event> named(String name) {
        List<Event> out = new ArrayList<>();
        for (Event e : EVENTS) if (e.name.equals(name)) out.add(e);
        return out;
    }

    public static synchronized Event last(String name) {
        for (int i = EVENTS.size() - 1; i >= 0; i--) if (EVENTS.get(i).name.equals(name)) return EVENTS.get(i);
        return null;
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }
}
