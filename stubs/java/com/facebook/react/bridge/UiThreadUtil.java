// Stands in for React Native's UiThreadUtil.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * Offers no isOnUiThread or assertOnUiThread, unlike React Native's.
 */
public class UiThreadUtil {
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delayInMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMs);
    }
}
