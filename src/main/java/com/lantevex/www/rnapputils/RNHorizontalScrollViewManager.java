/*
 * Registers that scroll view with React under the name "RNHorizontalScrollView", keeping the stock
 * manager's behaviour.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;

public class RNHorizontalScrollViewManager extends ReactHorizontalScrollViewManager {

  public static final String REACT_CLASS = "RNHorizontalScrollView";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public ReactHorizontalScrollView createViewInstance(ThemedReactContext context) {
    // Only the view class differs from the base manager's instances.
    return new RNHorizontalScrollView(context);
  }
}
