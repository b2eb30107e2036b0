// Stands in for the LaiFeng SopCast SDK's camera listener.
package com.laifeng.sopcastsdk.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();
}
