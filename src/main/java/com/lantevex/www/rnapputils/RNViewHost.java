/*
 * Declares a single boolean method for presenting a native view by URI with props and a callback.
 */
package com.lantevex.www.rnapputils;

import android.os.Bundle;

import com.facebook.react.bridge.Callback;

public interface RNViewHost {
    public boolean presentNativeView(String uri, Bundle props, Callback callback, boolean modal, boolean animated, int requestCode);
}
