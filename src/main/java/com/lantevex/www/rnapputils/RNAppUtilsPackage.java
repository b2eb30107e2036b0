/*
 * Registers the library's native modules and view managers with React Native: five modules and
 * four view managers, each created anew for the given React context.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** Every rnapputils module and view manager. */
public class RNAppUtilsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNAppUtils(reactContext));
        modules.add(new RNOrientation(reactContext));
        modules.add(new RNItemPicker(reactContext));
        modules.add(new RNDateTimePicker(reactContext));
        modules.add(new RNUpdateModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Both lists are built fresh on each call, so every React context gets its own module and
        // manager instances.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new RNViewManager());
        managers.add(new RNHorizontalScrollViewManager());
        managers.add(new RNABListViewManager());
        managers.add(new RNUListViewManager());
        return managers;
    }
}
