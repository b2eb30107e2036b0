package com.lantevex.www.btrn_android;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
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
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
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
}
