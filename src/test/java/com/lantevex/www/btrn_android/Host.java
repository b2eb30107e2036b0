package com.lantevex.www.btrn_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantevex.www.rnapputils.RNActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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

    /** A finger put down at (x, y) of view and lifted, sent through its window; then the tap's delayed work runs. */
    public static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
