// Stands in for React Native's ReactInstanceManager: builds one ReactApplicationContext with every package's modules and view managers.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final DevSupportManager mDevSupportManager;
    private LifecycleState mLifecycleState;
    private ReactApplicationContext mContext;
    private final List<NativeModule> mModules = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mBackHandler;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Application mApplication;
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;
        private String mJSMainModuleName, mJSBundleFile, mBundleAssetName;

        public Builder setApplication(Application application) { mApplication = application; return this; }
        public Builder setJSMainModuleName(String name) { mJSMainModuleName = name; return this; }
        public Builder setUseDeveloperSupport(boolean use) { mUseDeveloperSupport = use; return this; }
        public Builder setInitialLifecycleState(LifecycleState state) { mInitialLifecycleState = state; return this; }
        public Builder addPackage(ReactPackage reactPackage) { mPackages.add(reactPackage); return this; }
        public Builder setJSBundleFile(String file) { mJSBundleFile = file; mBundleAssetName = null; return this; }
        public Builder setBundleAssetName(String name) { mBundleAssetName = name; mJSBundleFile = null; return this; }

        public ReactInstanceManager build() {
            if (mApplication == null) throw new IllegalStateException("Application property has not been set with this builder");
            if (mJSBundleFile == null && mBundleAssetName == null && !mUseDeveloperSupport)
                throw new IllegalStateException("JS Bundle File has to be provided when dev support is disabled");
            return new ReactInstanceManager(this);
        }
    }

    private ReactInstanceManager(Builder b) {
        mApplication = b.mApplication;
        mPackages = new ArrayList<>(b.mPackages);
        mDevSupportManager = new DevSupportManager(b.mUseDeveloperSupport);
        mLifecycleState = b.mInitialLifecycleState;
        // React Native brings Fresco up for the app.
        Fresco.initialize(mApplication);
    }

    /** Creates the context once: every package's native modules and view managers, plus the UI manager. */
    public void createReactContextInBackground() {
        // Everything is built on the calling thread before this returns, whereas React Native
        // creates its context on a background thread.
        if (mContext != null) return;
        ReactApplicationContext ctx = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage p : mPackages) {
            modules.addAll(p.createNativeModules(ctx));
            mViewManagers.addAll(p.createViewManagers(ctx));
        }
        modules.add(new UIManagerModule(ctx, mViewManagers));
        mModules.addAll(modules);
        mContext = ctx;
        ctx.initializeWithInstance(modules);
        for (NativeModule m : modules) m.initialize();
        if (mCurrentActivity != null && mLifecycleState == LifecycleState.RESUMED) ctx.onHostResume(mCurrentActivity);
    }

    /**
     * This only records the view and ensures the context exists, and no JS application is run in
     * the view, whereas React Native starts the view's module through the JS AppRegistry once the
     * context is ready.
     */
    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        createReactContextInBackground();
    }

    /** JS stops the application running in the root view. */
    void detachRootView(ReactRootView rootView) {
        if (mAttachedRootViews.remove(rootView)) JSHost.unmountApplicationComponentAtRootTag(rootView.getId());
    }

    public ReactContext getCurrentReactContext() {
        return mContext;
    }

    /** The native modules of the running context (the UI manager last); empty before it starts. */
    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(mModules);
    }

    /** The view managers of the running context; empty before it starts. */
    public List<ViewManager> getViewManagers() {
        return new ArrayList<>(mViewManagers);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mBackHandler = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
        if (mContext != null) mContext.onHostResume(activity);
    }

    public void onHostPause() {
        mBackHandler = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mContext != null) mContext.onHostPause();
        mCurrentActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mContext != null) mContext.onActivityResult(mCurrentActivity, requestCode, resultCode, data);
    }

    /** JS does not take the back press here, so the default handling runs at once. */
    public void onBackPressed() {
        if (mBackHandler != null) mBackHandler.invokeDefaultOnBackPressed();
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }
}
