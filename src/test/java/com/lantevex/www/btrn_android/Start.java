/*
 * Launches the app under Robolectric as Android would, then prints for the reader of the output
 * what started. That is the component its root view runs, each native module and view manager the
 * React host holds, and the window's view tree. It then asserts that the content frame exists,
 * that the root view is an RNRootView, that RNAppUtils is registered and that the "appver"
 * variable is set.
 */
package com.lantevex.www.btrn_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnapputils.RNAppUtils;
import com.lantevex.www.rnapputils.RNRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example: launches the app as Android would and prints what started. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Host.start first destroys activities an earlier test left running and calls JSHost.clear
        // before launching MainActivity.
        MainActivity activity = Host.start();
        ReactInstanceManager manager = RNActivity.instanceManager();
        System.out.println("Started " + activity.getClass().getName() + " for component "
                + activity.rootView().getRNModuleName());
        System.out.println("Native modules:");
        for (NativeModule module : manager.getNativeModules()) {
            System.out.println("  " + module.getName() + " (" + module.getClass().getName() + ")");
        }
        System.out.println("View managers:");
        for (ViewManager viewManager : manager.getViewManagers()) {
            System.out.println("  " + viewManager.getName() + " (" + viewManager.getClass().getName() + ")");
        }
        System.out.println("View tree:");
        print(activity.getWindow().getDecorView(), "  ");

        assertTrue(activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        assertTrue(activity.rootView() instanceof RNRootView);
        assertTrue(Host.module(RNAppUtils.class) != null);
        assertFalse(RNAppUtils.getVar("appver") == null);
    }

    /**
     * Prints depth-first, each level indented two spaces more, with "#id" only for views that have
     * one; a view not yet laid out reads 0x0.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getId() != View.NO_ID ? " #" + view.getId() : "")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
