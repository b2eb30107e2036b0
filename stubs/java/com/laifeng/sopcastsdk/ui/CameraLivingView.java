// Stands in for the LaiFeng SopCast SDK's camera living view: camera through android.hardware.Camera, publish through its RtmpSender.
package com.laifeng.sopcastsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.laifeng.sopcastsdk.camera.CameraListener;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration;
import com.laifeng.sopcastsdk.configuration.VideoConfiguration;
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.laifeng.sopcastsdk.video.GLMyViewRenderer;
import com.laifeng.sopcastsdk.video.MyRenderer;

@SuppressWarnings("deprecation")
public class CameraLivingView extends GLTextureSurfaceView implements TextureView.SurfaceTextureListener {
    public interface LivingStartListener {
        void startError(int error);

        void startSuccess();
    }

    public static final int NO_CAMERA = 1;
    public static final int NO_SENDER = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraListener mCameraListener;
    private LivingStartListener mLivingStartListener;
    private VideoConfiguration mVideoConfiguration = new VideoConfiguration.Builder().build();
    private RtmpSender mSender;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mLiving = false;
    private boolean mPaused = false;
    private boolean mResumePending = false;

    public CameraLivingView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setCameraOpenListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public void setLivingStartListener(LivingStartListener listener) {
        mLivingStartListener = listener;
    }

    public void init() {
        mLiving = false;
    }

    public void initView() {
    }

    public void setRender(GLMyViewRenderer renderer) {
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        mFacing = configuration.facing == CameraConfiguration.Facing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Only the bitrate range is read from this configuration here, and its size reaches no
     * encoder, unlike the SDK.
     */
    public void setVideoConfiguration(VideoConfiguration configuration) {
        mVideoConfiguration = configuration;
    }

    /** Nothing is packed here: the sender only connects. */
    public void setPacker(RtmpPacker packer) {
    }

    public void setSender(RtmpSender sender) {
        mSender = sender;
    }

    /** Opens the camera (later, on the main thread, as the SDK does) and reports to the camera listener. */
    public void resume() {
        if (mResumePending) return;
        mResumePending = true;
        mHandler.post(new Runnable() {
            public void run() {
                mResumePending = false;
                if (mCamera == null) mCamera = openCamera();
                if (mCameraListener == null) return;
                if (mCamera != null) mCameraListener.onOpenSuccess();
                else mCameraListener.onOpenFail(NO_CAMERA);
            }
        });
    }

    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != mFacing) continue;
            try {
                Camera camera = Camera.open(i);
                if (getSurfaceTexture() != null) camera.setPreviewTexture(getSurfaceTexture());
                camera.startPreview();
                return camera;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike the SDK's start, which begins encoding media and streaming it through the sender,
     * this only sets the living flag and reports. No frame or sample is ever handed to the sender.
     */
    public void start() {
        if (mCamera == null || mSender == null) {
            if (mLivingStartListener != null) mLivingStartListener.startError(mCamera == null ? NO_CAMERA : NO_SENDER);
            return;
        }
        mLiving = true;
        if (mLivingStartListener != null) mLivingStartListener.startSuccess();
    }

    public void stop() {
        mLiving = false;
        if (mSender != null) mSender.stop();
    }

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void switchCamera() {
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (mCamera != null) {
            release();
            mCamera = openCamera();
            if (mCameraListener != null) mCameraListener.onCameraChange();
        }
    }

    /** Accepted only while living, within the video configuration's range; nothing is encoded here to take it. */
    public boolean setVideoBps(int bps) {
        return mLiving && bps >= mVideoConfiguration.minBps && bps <= mVideoConfiguration.maxBps;
    }

    /** Hands a bitmap of the view (the preview when the texture exists) to the handler, later on the main thread. */
    public boolean setScreenShotHandler(final MyRenderer.ScreenShotHandler handler) {
        if (handler == null) return false;
        mHandler.post(new Runnable() {
            public void run() {
                handler.handleScreenShot(getBitmap(Bitmap.createBitmap(Math.max(getWidth(), 1),
                        Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888)));
            }
        });
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (mCamera != null) mCamera.setPreviewTexture(surface);
        } catch (Exception ignored) {
        }
        if (mPaused && mCallBackPublish != null) mCallBackPublish.handleResume(new GLMyViewRenderer());
        mPaused = false;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mPaused = true;
        if (mCallBackPublish != null) mCallBackPublish.handlePause();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
