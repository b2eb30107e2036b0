// Stands in for the LaiFeng SopCast SDK's GL texture view: tells its publisher when its surface goes and comes back.
package com.laifeng.sopcastsdk.ui;

import android.content.Context;
import android.view.TextureView;

import com.laifeng.sopcastsdk.video.GLMyViewRenderer;

public class GLTextureSurfaceView extends TextureView {
    public interface CallBackPublishHandler {
        void handlePause();

        void handleResume(GLMyViewRenderer renderer);
    }

    protected CallBackPublishHandler mCallBackPublish;

    public GLTextureSurfaceView(Context context) {
        super(context);
    }

    public void setCallBackPublish(CallBackPublishHandler handler) {
        mCallBackPublish = handler;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // a TextureView draws in the view hierarchy's order
    }
}
