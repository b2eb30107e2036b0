/*
 * Publishes the camera over RTMP through a CameraLivingView child and adjusts the video bitrate to
 * network quality. When start is true, setStart queues a message that either resumes the camera or
 * requests camera and microphone permission, then rebuilds the camera, video, packer and sender
 * setup in initLiveView; when start is false, the message stops and releases the camera. When the
 * camera opens with permission granted and start set, the sender connects to mUrl, and onConnected
 * begins streaming. setUrl, setFacing and setVwidthVheight only store values, which take effect at
 * the next initLiveView or camera open.
 */
package com.lantevex.www.rnijkplayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lantevex.www.rnapputils.RNActivity;
import com.laifeng.sopcastsdk.camera.CameraListener;
import com.laifeng.sopcastsdk.configuration.CameraConfiguration;
import com.laifeng.sopcastsdk.configuration.VideoConfiguration;
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.laifeng.sopcastsdk.ui.CameraLivingView;
import com.laifeng.sopcastsdk.ui.GLTextureSurfaceView;
import com.laifeng.sopcastsdk.utils.SopCastLog;
import com.laifeng.sopcastsdk.video.GLMyViewRenderer;
import com.laifeng.sopcastsdk.video.MyRenderer;

public class RNLaiFengView extends FrameLayout implements RNActivity.PermissionCallback, GLTextureSurfaceView.CallBackPublishHandler {
    private CameraLivingView mLFLiveView;
    private RNLiveView mRnLiveView;
    private Context mContext;
    private RtmpSender mRtmpSender;
    private GestureDetector mGestureDetector;
    private VideoConfiguration mVideoConfiguration;
    /**
     * The bitrate the adaptive logic treats as current: it is set to the configured maximum on
     * connect and changed only when setVideoBps reports success.
     */
    private int mCurrentBps;

    private String mUrl = null;
    private int mFacing = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private boolean mStart = false;
    private boolean mResetCapture = false;
    private boolean mUpdateCapture = false;
    private boolean mPermissionGranted = false;

    public RNLaiFengView(@NonNull Context context, RNLiveView rnLiveView) {
        super(context);
        mContext = context;
        mRnLiveView = rnLiveView;
        mLFLiveView = new CameraLivingView(context);
        this.addView(mLFLiveView);
        // Starts at 480 by 640, replacing the zero field values, until setVwidthVheight supplies
        // another size.
        mVideoWidth = 480;
        mVideoHeight = 640;
        initListener();
    }

    private void initListener() {
        mLFLiveView.setCameraOpenListener(new CameraListener() {
            @Override
            public void onOpenSuccess() {
                // Connecting waits for the camera to open; it uses the sender from the latest
                // initLiveView and whatever URL is stored at that moment.
                if (mPermissionGranted && mStart) {
                    mRtmpSender.setAddress(mUrl);
                    mRtmpSender.connect();
                }
                Toast.makeText(mContext, "摄像头开启成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onOpenFail(int error) {
                Toast.makeText(mContext, "摄像头开启失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCameraChange() {
                Toast.makeText(mContext, "摄像头切换", Toast.LENGTH_LONG).show();
            }
        });
        mLFLiveView.setLivingStartListener(new CameraLivingView.LivingStartListener() {
            @Override
            public void startError(int error) {
                Toast.makeText(mContext, "start living fail", Toast.LENGTH_SHORT).show();
                // A failed start stops the live view rather than retrying.
                mLFLiveView.stop();
            }

            @Override
            public void startSuccess() {
                Toast.makeText(mContext, "start living", Toast.LENGTH_SHORT).show();
            }
        });

        mGestureDetector = new GestureDetector(mContext, new GestureListener());
        mLFLiveView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the live view still handles each
                // event after the detector sees it.
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mLFLiveView.setCallBackPublish(this);
    }

    private void initLiveView() {
        SopCastLog.isOpen(false);
        mLFLiveView.init();

        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder();
        // Facing 0 selects the back camera; any other value selects the front one.
        if (mFacing == 0) {
            cameraBuilder.setFacing(CameraConfiguration.Facing.BACK);
        } else {
            cameraBuilder.setFacing(CameraConfiguration.Facing.FRONT);
        }
        CameraConfiguration cameraConfiguration = cameraBuilder.build();
        mLFLiveView.setCameraConfiguration(cameraConfiguration);

        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder();
        videoBuilder.setSize(mVideoWidth, mVideoHeight);
        mVideoConfiguration = videoBuilder.build();
        mLFLiveView.setVideoConfiguration(mVideoConfiguration);

        // The packer and sender get identical audio parameters, and the sender gets the same video
        // size as the configuration.
        RtmpPacker packer = new RtmpPacker();
        packer.initAudioParams(44100,16,false);
        mLFLiveView.setPacker(packer);

        // A new sender is built on every call, so onOpenSuccess connects the one stored by the
        // most recent call.
        mRtmpSender = new RtmpSender();
        mRtmpSender.setVideoParams(mVideoWidth, mVideoHeight);
        mRtmpSender.setAudioParams(44100,16,false);
        mRtmpSender.setSenderListener(mSenderListener);
        mLFLiveView.setSender(mRtmpSender);
    }

    private RtmpSender.OnSenderListener mSenderListener=new RtmpSender.OnSenderListener() {
        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected() {
            mLFLiveView.start();
            // Streaming starts at the configured maximum, so the first good-network callback
            // cannot raise it any further.
            mCurrentBps = mVideoConfiguration.maxBps;
        }

        @Override
        public void onDisConnected() {
            Toast.makeText(mContext,"fail to live",Toast.LENGTH_SHORT).show();
            mLFLiveView.stop();
        }

        @Override
        public void onPublishFail() {
            Toast.makeText(mContext,"fail to publish stream",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNetGood() {
            // Raises the rate by 50 only while the result stays within maxBps: with a maximum of
            // 1000, a rate of 940 rises to 990, but 960 would reach 1010 and stays where it is.
            if (mCurrentBps + 50 <= mVideoConfiguration.maxBps) {
                SopCastLog.d("SopCast", "BPS_CHANGE good up 50");
                int tempBps = mCurrentBps + 50;
                if (mLFLiveView != null) {
                    boolean resolutionResult = mLFLiveView.setVideoBps(tempBps);
                    if (resolutionResult) {
                        mCurrentBps = tempBps;
                    }
                }
            } else {
                SopCastLog.d("SopCast", "BPS_CHANGE good good good");
            }
            SopCastLog.d("SopCast", "Current Bps: " + mCurrentBps);
        }

        @Override
        public void onNetBad() {
            // Lowers the rate by 100 only while the result stays at or above minBps: with a
            // minimum of 300, a rate of 400 drops to 300, but 350 would reach 250 and stays where
            // it is.
            if (mCurrentBps - 100 >= mVideoConfiguration.minBps) {
                SopCastLog.d("SopCast", "BPS_CHANGE bad down 100");
                int tempBps = mCurrentBps - 100;
                if (mLFLiveView != null) {
                    boolean resolutionResult = mLFLiveView.setVideoBps(tempBps);
                    if (resolutionResult) {
                        mCurrentBps = tempBps;
                    }
                }
            } else {
                SopCastLog.d("SopCast", "BPS_CHANGE bad down 100");
            }
            SopCastLog.d("SopCast", "Current Bps: " + mCurrentBps);
        }
    };

    @Override
    public void handlePause() {
        // Invoked through the publish callback registered in initListener; it stops the live view
        // without releasing it.
        if (mLFLiveView != null) {
            mLFLiveView.stop();
        }
    }

    @Override
    public void handleResume(GLMyViewRenderer glMyViewRenderer) {
        // Stops first, then installs the new renderer and rebuilds the view and the full
        // configuration, so every resume creates a new sender and applies the stored facing and
        // size again.
        mLFLiveView.stop();
        mLFLiveView.setRender(glMyViewRenderer);
        mLFLiveView.initView();
        initLiveView();
    }

    public boolean setScreenShotHandler(MyRenderer.ScreenShotHandler screenShotHandler) {
        // Returns false when there is no live view to take the handler.
        return mLFLiveView == null ? false : mLFLiveView.setScreenShotHandler(screenShotHandler);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only if it moves more than 100 pixels sideways at a speed above 200:
            // from x 300 to 150 at -500 is left, from 150 to 300 at 500 is right, and anything
            // else shows nothing.
            if ((e1.getX() - e2.getX() > 100) && Math.abs(velocityX) > 200) {
                Toast.makeText(mContext, "Fling Left", Toast.LENGTH_SHORT).show();
            } else if ((e2.getX() - e1.getX() > 100) && Math.abs(velocityX) > 200) {
                Toast.makeText(mContext, "Fling Right", Toast.LENGTH_SHORT).show();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public void setUrl(String url) {
        // A new URL is only stored; it is used when the camera next opens and the sender connects.
        if ((mUrl == null) || (mUrl.compareTo(url) != 0)) {
            mUrl = url;
            mResetCapture = true;
        }
    }

    public void setZOrderMediaOverlay(boolean isMedia) {
        if (mLFLiveView != null) {
            mLFLiveView.setZOrderMediaOverlay(isMedia);
        }
    }

    public void setFacing(int pos) {
        if (mFacing != pos) {
            // Stored only; the camera changes at the next initLiveView.
            mFacing = pos;
        }
    }

    public void switchCamera() {
        if (mLFLiveView != null) {
            // Switches the running camera without changing mFacing, so a later initLiveView goes
            // back to the camera that mFacing names.
            mLFLiveView.switchCamera();
        }
    }

    public void setVwidthVheight(int vwidth, int vheight) {
        // A change in either dimension updates both; the new size is applied by the next
        // initLiveView.
        if (mVideoWidth != vwidth || mVideoHeight != vheight) {
            mVideoWidth = vwidth;
            mVideoHeight = vheight;
            mResetCapture = true;
        }
    }

    public void setStart(Boolean start) {
        if (mStart != start) {
            // Only a real change queues work; setting the same value twice does nothing.
            mStart = start;
            updateCaptureAsync(0);
        }
    }

    private void updateCaptureAsync(int index) {
        if (!mUpdateCapture) {
            mUpdateCapture = true;
            // While a message is pending, further requests are dropped; the flag is cleared when
            // the handler runs, so a change made after that queues another pass.
            mHandler.sendEmptyMessage(index);
        }
    }
    /**
     * Built without a Looper, so messages run on the looper of the thread that created the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mUpdateCapture = false;
            switch (message.what) {
                case 0:
                    if (mLFLiveView != null) {
                        if (mStart) {
                            // Without the grant, onPermissionResult resumes once it is given.
                            // initLiveView still runs, so the configuration is ready either way.
                            if (mPermissionGranted) {
                                mLFLiveView.resume();
                            } else {
                                requestPermissions();
                            }
                            initLiveView();
                        } else {
                            // Stopping also releases the camera, so a later start goes through
                            // resume again.
                            mLFLiveView.stop();
                            mLFLiveView.release();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPermissionResult(String[] permissions, int[] grantResults) {
        // Any entry that is not granted clears the flag, so [GRANTED, DENIED] gives false, while
        // an empty result leaves it true.
        boolean granted = true;
        int count = permissions.length;
        for (int i = 0; i < count; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        mPermissionGranted = granted;
        // Resumes only if start is still requested when the answer arrives.
        if (mPermissionGranted && mStart) mLFLiveView.resume();
    }

    private void requestPermissions() {
        final RNActivity activity  = RNActivity.currentActivity();
        if (activity != null) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            activity.requestPermissions(permissions, RNLaiFengView.this);
        }
    }

    private void updateZOrder() {
        int count = this.getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            View view = this.getChildAt(i);
            if (view != mLFLiveView) {
                this.bringChildToFront(view);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLFLiveView.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLFLiveView != null) {
            mLFLiveView.stop();
            mLFLiveView.release();
        }
    }

}
