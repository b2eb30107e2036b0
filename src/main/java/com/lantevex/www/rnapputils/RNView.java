package com.lantevex.www.rnapputils;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/** The view that RNViewManager makes: a ReactViewGroup of its own type. */
public class RNView extends ReactViewGroup {
    public RNView(Context context) {
        super(context);
    }
}
