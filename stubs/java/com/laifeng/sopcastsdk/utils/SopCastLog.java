// Stands in for the LaiFeng SopCast SDK's log switch.
package com.laifeng.sopcastsdk.utils;

import android.util.Log;

public class SopCastLog {
    private static boolean sOpen = false;

    public static void isOpen(boolean open) {
        sOpen = open;
    }

    public static void d(String tag, String msg) {
        if (sOpen) Log.d(tag, msg);
    }
}
