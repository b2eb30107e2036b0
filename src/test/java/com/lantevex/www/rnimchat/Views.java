/*
 * Helpers shared by the IM view tests: building bridge maps and arrays from plain values, creating
 * views through their React view manager, running Robolectric's main looper, polling for work that
 * completes elsewhere, and reading the last JS event or a field by reflection. Everything runs on
 * the test thread; idle runs the tasks queued on the main looper.
 */
package com.lantevex.www.rnimchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantevex.www.btrn_android.Host;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests of the IM views share: JS-side maps, views made by their manager, waiting for the loaders. */
final class Views {
    private Views() {}

    static WritableNativeMap map(Object... kv) {
        WritableNativeMap m = new WritableNativeMap();
        // Arguments alternate key and value: map("a", 1, "b", 2) puts a→1 and b→2. An odd count
        // makes kv[i + 1] throw, and a key that is not a String fails the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static WritableNativeArray array(Object... items) {
        WritableNativeArray a = new WritableNativeArray();
        for (Object o : items) a.add(o);
        return a;
    }

    /** The view JS would get from the manager named name, added to the activity's screen. */
    static <T extends View> T create(Activity activity, String name) {
        ViewManager<T> manager = Host.viewManager(name);
        // The view manager gets a ThemedReactContext that pairs the host's React context with this
        // activity.
        T view = manager.createView(new ThemedReactContext(Host.context(), activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -1));
        // Idles so the layout queued by addView runs before the view is returned.
        idle();
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 10 ms sleeps, about four seconds plus idle time. Idling before
     * each check lets results posted to the main looper by other threads run.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static Object data(String event, String key) {
        JSHost.Event e = JSHost.last(event);
        // Returns null when no such event was sent; otherwise the event's data is read as a map.
        return e == null ? null : ((Map<?, ?>) e.data).get(key);
    }

    static Object field(Object o, String name) {
        // Walks up the class chain so fields declared in a superclass are also found; the first
        // class declaring the name wins, and setAccessible lets non-public fields be read.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        throw new IllegalArgumentException(name);
    }
}
