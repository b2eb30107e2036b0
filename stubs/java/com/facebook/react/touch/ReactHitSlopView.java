// Stands in for React Native's ReactHitSlopView.
package com.facebook.react.touch;

import android.graphics.Rect;

public interface ReactHitSlopView {
    Rect getHitSlopRect();
}
