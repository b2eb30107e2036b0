/*
 * Shows a camera preview in a React Native layout and drives the shared BtAvCapture instance from
 * it. Setters only store values and call updateCaptureAsync. mHandler then applies URL, size,
 * camera position and start or stop in one pass, and only while this view's preview is the one
 * bound to BtAvCapture. Attaching binds the preview, detaching unbinds it if it is still bound,
 * and camera and microphone permissions gate each start.
 */
package com.lantevex.www.rnijkplayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.lantevex.www.btffmpeg.BtAvCapture;
import com.lantevex.www.rnapputils.RNActivity;
import com.calrofen.ffmpeg.BtFFmpeg;

public class RNAvCapture extends FrameLayout implements RNActivity.PermissionCallback {

    /**
     * Static, so BtFFmpeg is set up once per loaded class however many views are made.
     */
    private static boolean gInitialized = false;

    private View mPreview = null;
    private SurfaceView mSurfaceView = null;
    private TextureView mTextureView = null;

    /**
     * Forwards every native log line to logcat at info level; the level argument is not used.
     */
    class LogHandler implements BtFFmpeg.LogHandler {
        @Override
        public void handleLog(int level, String msg) {
            Log.i("BtFFmpeg", msg);
        }
    }

    private Context mAppContext;

    private String mUrl = null;
    private int mFacing = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private boolean mStart = false;
    private boolean mPermissionGranted = false;
    /**
     * Set by URL and size changes so the next handler pass stops the running capture before
     * reconfiguring it; facing and start changes leave it alone.
     */
    private boolean mResetCapture = false;
    /**
     * True while a message is queued, so several setters in one batch share a single handler pass.
     */
    private boolean mUpdateCapture = false;

    /**
     * Built without a Looper, so messages run on the looper of the thread that created the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mUpdateCapture = false;
            BtAvCapture avcapture = BtAvCapture.instance();
            // Another RNAvCapture may have bound its preview since the message was queued; in that
            // case nothing is changed.
            if (avcapture.currentPreview() == mPreview) {
                if (mResetCapture) {
                    avcapture.stopCapture();
                    mResetCapture = false;
                }
                avcapture.setPublishUrl(mUrl);
                // If either dimension is zero or below, the size falls back to 640 by 480, so 1280
                // by 0 also gives 640 by 480.
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    avcapture.setVideoSize(mVideoWidth, mVideoHeight);
                } else {
                    avcapture.setVideoSize(640, 480);
                }
                // Facing 0 gives position 0; any other value, for example 2, gives position 1.
                if (mFacing == 0) {
                    avcapture.setCameraPosition(0);
                } else {
                    avcapture.setCameraPosition(1);
                }
                if (mStart) {
                    // Without the grant, onPermissionResult starts capture later if mStart is
                    // still true by then.
                    if (mPermissionGranted) {
                        avcapture.startCapture();
                    } else {
                        requestPermissions();
                    }
                } else {
                    avcapture.stopCapture();
                }

                updateZOrder();
            }
        }
    };

    public RNAvCapture(Context context) {
        super(context);
        mAppContext = context;
        // TextureView needs API 14; onAttachedToWindow chooses setTexture or setPreview by which
        // of the two fields is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTextureView = new TextureView(context);
            mPreview = mTextureView;
        } else {
            mSurfaceView = new SurfaceView(context);
            mPreview = mSurfaceView;
        }
        this.addView(mPreview);

        if (!gInitialized) {
            BtFFmpeg.ff_initialize();
            BtFFmpeg.setLogHandler(new LogHandler());
            BtFFmpeg.setLogLevel(12 - 2);
            gInitialized = true;
        }
    }

    public void setUrl(String url) {
        if ((mUrl == null) || !mUrl.equals(url)) {
            mUrl = url;
            mResetCapture = true;
            updateCaptureAsync();
        }
    }

    public void setFacing(int pos) {
        if (mFacing != pos) {
            mFacing = pos;
            updateCaptureAsync();
        }
    }

    public void setVwidth(int width) {
        if (mVideoWidth != width) {
            mVideoWidth = width;
            mResetCapture = true;
            updateCaptureAsync();
        }
    }

    public void setVheight(int height) {
        if (mVideoHeight != height) {
            mVideoHeight = height;
            mResetCapture = true;
            updateCaptureAsync();
        }
    }

    public void setStart(Boolean start) {
        if (mStart != start) {
            mStart = start;
            updateCaptureAsync();
        }
    }

    @Override
    public void onPermissionResult(String[] permissions, int[] grantResults) {
        // Any entry that is not granted clears the flag, so [GRANTED, DENIED] gives false, while
        // an empty result keeps it true; grantResults is read using the permissions count.
        boolean granted = true;
        int count = permissions.length;
        for (int i = 0; i < count; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        mPermissionGranted = granted;
        if (mPermissionGranted && mStart) {
            BtAvCapture avcapture = BtAvCapture.instance();
            avcapture.startCapture();
        }
    }
    private void requestPermissions() {
        final RNActivity activity  = RNActivity.currentActivity();
        if (activity != null) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            activity.requestPermissions(permissions, RNAvCapture.this);
        }
    }

    // Keeps the preview behind all other children
    private void updateZOrder() {
        int count = this.getChildCount();
        // Children [A, P, B] with preview P become [A, P, B] and then [P, B, A], so the preview
        // ends first and the order of the others is reversed.
        for (int i = count - 1; i >= 0; --i) {
            View view = this.getChildAt(i);
            if (view != mPreview) {
                this.bringChildToFront(view);
            }
        }
    }

    private void updateCaptureAsync() {
        if (!mUpdateCapture) {
            mUpdateCapture = true;
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BtAvCapture avcapture = BtAvCapture.instance();
        if (mTextureView != null) {
            avcapture.setTexture(mAppContext, mTextureView);
        } else {
            avcapture.setPreview(mAppContext, mSurfaceView);
        }
        updateCaptureAsync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BtAvCapture avcapture = BtAvCapture.instance();
        // Only the view that is still bound tears down, so an old view leaving does not clear a
        // newer view's binding.
        if (avcapture.currentPreview() == mPreview) {
            avcapture.stopCapture();
            avcapture.setPreview(null, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            // Only the preview gets bounds here, and it fills the view, so left 10 and right 370
            // give a width of 360.
            if (child == mPreview) {
                if (child.getVisibility() != GONE) {
                    child.layout(0, 0, right - left, bottom - top);
                }
            }
        }
    }
}
