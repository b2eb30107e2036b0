/*
 * Static checks of the running device's SDK level against named Android releases; each returns
 * true on that release or any later one.
 */
package com.lantevex.www.rnapputils;

import android.os.Build;

/** API-level checks. */
public class AndroidUtil {
    public static boolean isHoneycombOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; }

    public static boolean isICSOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; }

    public static boolean isJellyBeanOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; }

    public static boolean isKitKatOrLater() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; }
}
