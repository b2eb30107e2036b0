/*
 * Registers the player library with the React host. It has no native modules, and three view
 * managers (RNAvCaptureManager, RNIjkPlayerManager, RNLiveViewManager) are created anew on each
 * call.
 */
package com.lantevex.www.rnijkplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNIjkPlayerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // An empty list: this package adds nothing callable as a JS module.
        return new ArrayList<NativeModule>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new RNAvCaptureManager(), new RNIjkPlayerManager(), new RNLiveViewManager());
    }
}
