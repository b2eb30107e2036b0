package com.lantevex.www.rnijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.laifeng.sopcastsdk.video.MyRenderer;

/**
 * Plays its URL with Android's MediaPlayer on a TextureView and sends the player's state changes
 * (prepared, started, completed, error) to JS as topIjkPlayerEvent {state, ...}. One player view
 * serves each context; reusePlayer takes it back from its last parent and playback.
 */
public class RNIjkPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final String EVENT_NAME = "topIjkPlayerEvent";
    private static RNIjkPlayer gInstance = null;

    private final TextureView mTextureView;
    private Surface mSurface = null;
    private MediaPlayer mPlayer = null;
    private String mUrl = null;
    private boolean mFullScreen = false;

    public static RNIjkPlayer getInstance(Context context) {
        if (gInstance == null || gInstance.getContext() != context) {
            gInstance = new RNIjkPlayer(context);
        }
        return gInstance;
    }

    private RNIjkPlayer(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView);
    }

    public void reusePlayer() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        release();
        mUrl = null;
    }

    public void setUrl(String url) {
        if (url != null && !url.equals(mUrl)) {
            mUrl = url;
            play();
        }
    }

    /** A live stream plays as any other here: only a media controller, which none asks for, would tell it apart. */
    public void setLive(Boolean live) {
    }

    public void setFullScreen(Boolean fullScreen) {
        mFullScreen = fullScreen != null && fullScreen;
        setSystemUiVisibility(mFullScreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY : SYSTEM_UI_FLAG_VISIBLE);
    }

    /** No caller asks for a media controller: none is shown. */
    public void setIsMediaControl(boolean mediaControl) {
    }

    /** The current frame reaches the handler later, on the main thread. */
    public void setScreenShotHandler(final MyRenderer.ScreenShotHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handler.handleScreenShot(mTextureView.getBitmap(Bitmap.createBitmap(
                        Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888)));
            }
        });
    }

    private void play() {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                WritableMap data = state("prepared");
                data.putInt("duration", mp.getDuration());
                send(data);
                mp.start();
                send(state("started"));
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                send(state("completed"));
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                WritableMap data = state("error");
                data.putInt("what", what);
                data.putInt("extra", extra);
                send(data);
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mUrl);
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            WritableMap data = state("error");
            data.putString("message", String.valueOf(e.getMessage()));
            send(data);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private WritableMap state(String state) {
        WritableMap data = Arguments.createMap();
        data.putString("state", state);
        return data;
    }

    private void send(final WritableMap data) {
        if (!(getContext() instanceof ReactContext)) return;
        ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher()
                .dispatchEvent(new Event<Event>(getId()) {
                    public String getEventName() {
                        return EVENT_NAME;
                    }

                    public void dispatch(RCTEventEmitter emitter) {
                        emitter.receiveEvent(getViewTag(), EVENT_NAME, data);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        mUrl = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mPlayer != null) mPlayer.setSurface(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) mPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
