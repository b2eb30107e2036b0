// Stands in for React Native's ReactHorizontalScrollView.
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Plain HorizontalScrollView: no scroll events.
 */
public class ReactHorizontalScrollView extends HorizontalScrollView {
    public ReactHorizontalScrollView(Context context) {
        super(context);
    }
}
