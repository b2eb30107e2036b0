// Stands in for React Native's ReactContext: the context shared by the modules of one running instance.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.JSHost;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final ReactContext mShared;
    private final List<NativeModule> mModules = new ArrayList<>();
    private boolean mActive;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
        mShared = this;
    }

    /** A context over base that shares the instance of reactContext (as ThemedReactContext does). */
    protected ReactContext(Context base, ReactContext reactContext) {
        super(base);
        mShared = reactContext.mShared;
    }

    /** Called by the instance manager once its modules exist. */
    public void initializeWithInstance(List<NativeModule> modules) {
        mShared.mModules.addAll(modules);
        mShared.mActive = true;
    }

    public boolean hasActiveCatalystInstance() {
        return mShared.mActive;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule m : mShared.mModules) if (moduleInterface.isInstance(m)) return moduleInterface.cast(m);
        throw new IllegalArgumentException("No native module " + moduleInterface.getSimpleName());
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (!mShared.mActive) throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up");
        return JSHost.jsModule(jsInterface);
    }

    public Activity getCurrentActivity() {
        return mShared.mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mShared.mCurrentActivity = activity;
    }

    public void onHostPause() {
        mShared.mCurrentActivity = null;
    }

    /** No module listens for activity results here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
