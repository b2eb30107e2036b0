// Stands in for React Native's ReactHorizontalScrollViewManager.
package com.facebook.react.views.scroll;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class ReactHorizontalScrollViewManager extends ViewGroupManager<ReactHorizontalScrollView> {
    @Override
    public String getName() {
        return "AndroidHorizontalScrollView";
    }

    @Override
    public ReactHorizontalScrollView createViewInstance(ThemedReactContext context) {
        return new ReactHorizontalScrollView(context);
    }
}
