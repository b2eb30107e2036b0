package com.lantevex.www.btrn_android;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantevex.www.rnapputils.RNActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would (App, then MainActivity) and reaches the React host it runs. */
public final class Host {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    /** Destroys what an earlier test left running, clears the JS side and launches MainActivity. */
    public static MainActivity start() {
        for (ActivityController<?> controller : started) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a layout pass that the earlier test left queued is gone with its looper
            }
        }
        started.clear();
        JSHost.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    public static ReactApplicationContext context() {
        return (ReactApplicationContext) RNActivity.instanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> type) {
        return context().getNativeModule(type);
    }

    /** The view manager that the host made from the app's packages for the name JS gives. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewManager<?>> T viewManager(String name) {
        for (ViewManager<?> manager : RNActivity.instanceManager().getViewManagers()) {
            if (manager.getName().equals(name)) {
                return (T) manager;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
