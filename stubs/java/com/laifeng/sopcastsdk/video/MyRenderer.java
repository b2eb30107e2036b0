// Stands in for the LaiFeng SopCast SDK's renderer interface and its screenshot callback.
package com.laifeng.sopcastsdk.video;

import android.graphics.Bitmap;

public interface MyRenderer {
    interface ScreenShotHandler {
        void handleScreenShot(Bitmap bitmap);
    }
}
