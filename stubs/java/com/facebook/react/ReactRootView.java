// Stands in for React Native's ReactRootView: the root a React application is started in.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private static int sNextRootTag = 1;

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mLaunchOptions;
    private boolean mAttachScheduled = false;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unlike React Native, there is no UI-thread check here, and no React context is created in
     * the background.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        if (mReactInstanceManager != null) throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mLaunchOptions = launchOptions;
        if (!mAttachScheduled) {
            mAttachScheduled = true;
            // Here the stub itself numbers root tags 1, 11, 21…; React Native assigns the tag
            // through its UI manager once attached.
            setId(nextRootTag());
            reactInstanceManager.attachRootView(this);
        }
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
        }
    }

    private static synchronized int nextRootTag() {
        int tag = sNextRootTag;
        sNextRootTag += 10;
        return tag;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mLaunchOptions;
    }
}
