/*
 * Wraps an Android MediaPlayer in a FrameLayout holding a TextureView, for use as a React Native
 * view. setUrl leads to play(), which replaces any earlier player, prepares the new one
 * asynchronously and starts it once prepared. The texture listener hands its Surface to whichever
 * player exists at that moment. Player callbacks become maps with a "state" key, sent through the
 * UIManager event dispatcher. The same object serves as the MediaPlayerControl of its controller.
 * release() is the teardown used by play, reusePlayer and detachment.
 */
package com.lantevex.www.rnijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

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
 * serves each context; reusePlayer takes it back from its last parent and playback. Unless media
 * control is turned off, a tap on the prepared player shows a media controller anchored at it.
 */
public class RNIjkPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl {
    public static final String EVENT_NAME = "topIjkPlayerEvent";
    /**
     * Cached view, replaced whenever a different context asks for one.
     */
    private static RNIjkPlayer gInstance = null;

    private final TextureView mTextureView;
    /**
     * Wraps the TextureView's texture; null until the texture is available and again after it is
     * destroyed.
     */
    private Surface mSurface = null;
    private MediaPlayer mPlayer = null;
    private String mUrl = null;
    private boolean mLive = false;
    private boolean mMediaControl = true;
    /**
     * True from onPrepared until an error or release; taps show the controller only while it is
     * set.
     */
    private boolean mPrepared = false;
    /**
     * Last percent from the buffering callback, reset to 0 on release.
     */
    private int mBufferPercentage = 0;
    private final IMediaController mMediaController;

    /**
     * Contexts are compared by reference, so only the very same context gets the cached view back;
     * any other replaces the cache.
     */
    public static RNIjkPlayer getInstance(Context context) {
        if (gInstance == null || gInstance.getContext() != context) {
            gInstance = new RNIjkPlayer(context);
        }
        return gInstance;
    }

    private RNIjkPlayer(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        // Registered before the view is attached, so the first onSurfaceTextureAvailable reaches
        // this object.
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView);
        mMediaController = new AndroidMediaController(context);
        mMediaController.setMediaPlayer(this);
    }

    public void reusePlayer() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Resetting the props to their defaults, with mUrl null, means a later setUrl with the
        // previous URL still starts playback.
        release();
        mUrl = null;
        mLive = false;
        mMediaControl = true;
    }

    public void setUrl(String url) {
        // A repeat of the current URL is ignored, so re-sending the same prop does not restart
        // playback. Null is ignored as well and leaves current playback running.
        if (url != null && !url.equals(mUrl)) {
            mUrl = url;
            play();
        }
    }

    /** A live stream can be neither paused nor sought, and has no duration. */
    public void setLive(Boolean live) {
        // A null Boolean counts as false.
        mLive = live != null && live;
    }

    public void setFullScreen(Boolean fullScreen) {
        // The same flags go to this view and to the controller's own window, so both follow one
        // full-screen state.
        setSystemUiVisibility(AndroidMediaController.systemUiVisibility(fullScreen));
        mMediaController.setFullScreen(fullScreen);
    }

    /** Media control is on unless turned off here, as a view with its own UI does. */
    public void setIsMediaControl(boolean mediaControl) {
        mMediaControl = mediaControl;
        if (!mediaControl) mMediaController.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While control is on and the player is prepared, every touch is consumed, but the
        // controller is shown only on ACTION_DOWN, once per tap.
        if (mMediaControl && mPrepared) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) mMediaController.showOnce(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The current frame reaches the handler later, on the main thread. */
    public void setScreenShotHandler(final MyRenderer.ScreenShotHandler handler) {
        // Posted to the main looper so getBitmap runs on the main thread whichever thread asks.
        // Width and height are at least 1 because createBitmap rejects zero sizes, e.g. a 0x0 view
        // yields a 1x1 bitmap.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handler.handleScreenShot(mTextureView.getBitmap(Bitmap.createBitmap(
                        Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888)));
            }
        });
    }

    private void play() {
        // Releasing first keeps only one MediaPlayer alive per view.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The order is "prepared" with the duration in milliseconds, then mPrepared is
                // set, playback starts and "started" is sent.
                WritableMap data = state("prepared");
                data.putInt("duration", mp.getDuration());
                send(data);
                mPrepared = true;
                mp.start();
                send(state("started"));
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercentage = percent;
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
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                mPrepared = false;
                send(data);
                return true;
            }
        });
        try {
            mPlayer.setDataSource(mUrl);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            WritableMap data = state("error");
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            data.putString("message", String.valueOf(e.getMessage()));
            send(data);
        }
    }

    private void release() {
        mMediaController.hide();
        mPrepared = false;
        mBufferPercentage = 0;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mPlayer != null) mPlayer.start();
    }

    @Override
    public void pause() {
        if (isPlaying()) mPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Reports -1 with no player or for a live stream.
        return mPlayer == null || mLive ? -1 : mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null && !mLive) mPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        return !mLive;
    }

    @Override
    public boolean canSeekBackward() {
        return !mLive;
    }

    @Override
    public boolean canSeekForward() {
        return !mLive;
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
    }

    private WritableMap state(String state) {
        WritableMap data = Arguments.createMap();
        data.putString("state", state);
        return data;
    }

    private void send(final WritableMap data) {
        // Events are dropped unless the view's context is a ReactContext.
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
        // mUrl is cleared so that reattaching with the same URL plays again.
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
        // The player lets go of the surface before the surface is released.
        if (mPlayer != null) mPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
