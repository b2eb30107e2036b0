/*
 * Registers React views under the name RNView, creating each instance as an RNView built with the
 * themed context the framework passes in.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

public class RNViewManager extends ReactViewManager {
        public static final String REACT_CLASS = "RNView";

        @Override
        public String getName() {
            return REACT_CLASS;
        }

        @Override
        public ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
            return new RNView(reactContext);
        }
    }
