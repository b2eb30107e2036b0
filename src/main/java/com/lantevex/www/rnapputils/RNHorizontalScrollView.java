/*
 * Native horizontal scroll view that changes nothing in ReactHorizontalScrollView.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;

import com.facebook.react.views.scroll.ReactHorizontalScrollView;

public class RNHorizontalScrollView extends ReactHorizontalScrollView {

  public RNHorizontalScrollView(Context context) {
    super(context);
  }
}
