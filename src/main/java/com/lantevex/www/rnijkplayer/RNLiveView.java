/*
 * Hosts a React Native view that either publishes a stream through an RNLaiFengView or plays one
 * through an RNIjkPlayer, depending on the mode prop. The url, mode and facing setters record
 * their values and post a single update to a Handler that is created when first needed. That
 * update's handleMessage reads the latest state, removes the child that is no longer needed, and
 * adds or reuses the one that is. Screenshots are requested from whichever media child is attached
 * and come back through handleScreenShot, which saves the bitmap and sends a "screenshot" event to
 * JavaScript through dispatchEvent. A delayed z-order pass keeps all other children drawn above
 * the media views.
 */
package com.lantevex.www.rnijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.laifeng.sopcastsdk.video.MyRenderer;

/**
 * Implements ScreenShotHandler so that the media child it registers with in takeScreenShot can
 * hand back the captured frame.
 */
public class RNLiveView extends FrameLayout implements MyRenderer.ScreenShotHandler {
    /**
     * The modes that setMode stores; the update that updateLivePlayerAsync posts acts on the mode
     * current when it runs, so they must stay distinct.
     */
    public final static int COMMAND_STOP = 0;
    public final static int COMMAND_PUBLISH = 1;
    public final static int COMMAND_PLAY = 2;
    /**
     * Created on the first update with the no-argument constructor, so it runs on the looper of
     * the thread that created it; handleMessage does all adding and removing of children there.
     */
    private Handler mHandler;
    private final Context mConntext;
    /**
     * Display size, read once in the constructor; a newly built publisher is laid out to this size
     * rather than to the view's own size.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * Keeps the last publisher built even after it is removed; whether it is still a child
     * (getParent) decides between reusing it and building a new one.
     */
    private RNLaiFengView rnLaiFengView;
    /**
     * Taken from RNIjkPlayer.getInstance on each play update.
     */
    private RNIjkPlayer rnIjkPlayer;
    /**
     * Starts empty; the next update hands the stored value to a newly built publisher or to the
     * player.
     */
    private String mUrl = "";
    /**
     * While this is true, further update requests are dropped. The pending message reads mMode,
     * mUrl and mFacing only when it runs.
     */
    private boolean mUpdateLiveView = false; // 是否在更新直播窗口
    private int mMode=COMMAND_STOP;
    /**
     * Camera position; publish updates pass it to the publisher through setFacing.
     */
    private int mFacing = 0;
    // updateZOrderLater delays the z-order update slightly so that subviews are already added to the container
    // when they are brought to front.
    private Handler mZOrderHandler = null;
    private Runnable mZOrderRunnable = null;

    public RNLiveView(@NonNull Context context) {
        super(context);
        mConntext = context;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics  dm = new DisplayMetrics ();
        wm.getDefaultDisplay ().getMetrics (dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /**
     * Ignores a null bitmap, and in stop mode ignores any bitmap; in publish or play mode it saves
     * the bitmap with RNAvUtils.savePicToTemp and sends the returned map as the data of a
     * "screenshot" event.
     */
    public void handleScreenShot(Bitmap bmp) {
        if (bmp != null) {
            WritableMap data;
            if (mMode==COMMAND_PUBLISH) {
                data=RNAvUtils.savePicToTemp(bmp);
                dispatchEvent("screenshot",data);
            } else if (mMode==COMMAND_PLAY) {
                data=RNAvUtils.savePicToTemp(bmp);
                dispatchEvent("screenshot",data);
            }
        }
    }

    /**
     * Registers with the attached publisher first and otherwise with the attached player; if
     * neither is a child, nothing happens. The frame arrives later through handleScreenShot.
     */
    public void takeScreenShot() {
        if (rnLaiFengView!=null && rnLaiFengView.getParent() instanceof RNLiveView ) {
            rnLaiFengView.setScreenShotHandler(this);
        } else if (rnIjkPlayer!=null && rnIjkPlayer.getParent() instanceof RNLiveView) {
            rnIjkPlayer.setScreenShotHandler(this);
        }
    }

    /**
     * Puts cmd, the optional data and this view's id as target into one map, then sends it as an
     * RNLiveViewEvent through the UIManagerModule's EventDispatcher. The cast requires the view to
     * have been created with a ReactContext, which RNLiveViewManager does.
     */
    public void dispatchEvent(String cmd,WritableMap data) {
        WritableMap obj = Arguments.createMap();
        obj.putDouble("target", getId());
        obj.putString("cmd", cmd);
        if (data!=null) obj.putMap("data",data);
        Event<RNLiveViewEvent> event = new RNLiveViewEvent(getId(),
                SystemClock.nanoTime(), obj);

        ReactContext reactContext = (ReactContext) getContext();
        EventDispatcher eventDispatcher =
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(event);
    }

    /**
     * Posts an update only when the URL differs; while mUrl is null, every call posts one. An
     * attached publisher is reused without being given the new URL, so the URL reaches publishing
     * only when a new publisher is built, while the player receives it on every play update.
     */
    public void setUrl(String url) {
        if( mUrl==null || !mUrl.equals(url)) {
            mUrl = url;
            updateLivePlayerAsync();
        }
    }

    /**
     * Stores the position and, if a publisher is attached, calls its switchCamera, which takes no
     * position; a later publish update passes mFacing through setFacing.
     */
    public void setFacing(int pos) {
        if (mFacing!=pos) {
            mFacing = pos;
            if (rnLaiFengView!=null && rnLaiFengView.getParent() instanceof RNLiveView) {
                rnLaiFengView.switchCamera();
            }
        }
    }

    /**
     * Builds a new publisher on every call; the update calls it only when no publisher is
     * attached.
     */
    public RNLaiFengView getRNLaiFengView(RNLiveView rnLiveView) {
        return new RNLaiFengView(mConntext,rnLiveView);
    }

    /**
     * Setting the mode it already has does nothing, so the publisher or player is not restarted.
     */
    public void setMode(int mode) {
        if (mMode!=mode) {
            mMode = mode;
            updateLivePlayerAsync();
        }
    }

    /**
     * Example: setMode(COMMAND_PUBLISH) followed by setUrl(u) posts only once, because the first
     * call sets mUpdateLiveView and posts, the second returns at the check below, and the message
     * then sees both the new mode and u.
     */
    private void updateLivePlayerAsync() {
        if(mUpdateLiveView) return;

        if(mHandler==null) {
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Cleared before doing the work, so any setter called from this point on posts
                    // a fresh update.
                    mUpdateLiveView = false;
                    // Removes the publisher and the player, whichever is attached. Once removed,
                    // the publisher no longer has this view as its parent, so the next publish
                    // builds a new one.
                    if (mMode==COMMAND_STOP) {
                        if(rnLaiFengView!=null) {
                            removeView(rnLaiFengView);
                        }
                        if(rnIjkPlayer!=null) {
                            removeView(rnIjkPlayer);
                        }
                    } else if (mMode==COMMAND_PUBLISH) {
                        try {
                            if(rnIjkPlayer!=null) {
                                removeView(rnIjkPlayer);
                            }
                            // This checks getParent and not only null, because stop mode and
                            // detaching remove the publisher but leave the field set; an attached
                            // publisher is only restarted with the current facing.
                            if(rnLaiFengView!=null && rnLaiFengView.getParent() instanceof RNLiveView) {
                                rnLaiFengView.setFacing(mFacing);
                                rnLaiFengView.setStart(true);
                            } else {
                                rnLaiFengView = getRNLaiFengView(RNLiveView.this);
                                rnLaiFengView.setFacing(mFacing);
                                rnLaiFengView.setUrl(mUrl);
                                rnLaiFengView.setStart(true);
                                addView(rnLaiFengView);
                                // Adding EXACTLY to the pixel width forms an exact measure spec
                                // for any width that fits below the mode bits. If this view has
                                // not been laid out yet, getWidth is 0, and onLayout later
                                // stretches the child to the full view.
                                int measuredWidth = FrameLayout.MeasureSpec.EXACTLY + RNLiveView.this.getWidth();
                                int measuredHeight = FrameLayout.MeasureSpec.EXACTLY + RNLiveView.this.getHeight();
                                rnLaiFengView.measure( measuredWidth, measuredHeight);
                                // Placed at the display size captured in the constructor, whereas
                                // the player below uses this view's measured size.
                                rnLaiFengView.layout(0, 0, mScreenWidth, mScreenHeight);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mMode==COMMAND_PLAY) {
                        try {
                            if(rnLaiFengView!=null) {
                                rnLaiFengView.setStart(false);
                                removeView(rnLaiFengView);
                            }
                            // Set up again on every play update with the current URL, with the
                            // live flag, full screen and media controls all turned off.
                            rnIjkPlayer = RNIjkPlayer.getInstance(mConntext);
                            rnIjkPlayer.setUrl(mUrl);
                            rnIjkPlayer.setLive(false);
                            rnIjkPlayer.setFullScreen(false);
                            rnIjkPlayer.setIsMediaControl(false);
                            addView(rnIjkPlayer);
                            int measuredWidth = FrameLayout.MeasureSpec.EXACTLY + RNLiveView.this.getWidth();
                            int measuredHeight = FrameLayout.MeasureSpec.EXACTLY + RNLiveView.this.getHeight();
                            rnIjkPlayer.measure( measuredWidth, measuredHeight);
                            rnIjkPlayer.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        mUpdateLiveView = true;
        mHandler.sendEmptyMessage(mMode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Every added child, media or not, schedules a z-order pass.
        updateZOrderLater();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the publisher and player as well, so their getParent checks fail afterwards: a
        // later publish builds a new publisher and a play update adds the player again. mMode is
        // left unchanged.
        removeAllViews();
    }
    /**
     * Moves every child except the publisher and player to the end of the child list so they draw
     * above the media. Walking down from the last index visits each child once, because
     * bringChildToFront only shifts children at higher indices, which have already been handled.
     * Example: [player, a, b] becomes [player, b, a].
     */
    private void updateZOrder() {
        int count = getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (child != rnIjkPlayer && child != rnLaiFengView) {
                bringChildToFront(child);
            }
        }
    }

    private void updateZOrderLater() {
        // The null check merges requests: children added within the 200 ms window share one pass,
        // and the runnable clears itself so that the next add schedules a new one.
        if (mZOrderRunnable == null) {
            if (mZOrderHandler == null) {
                mZOrderHandler = new Handler();
            }
            mZOrderRunnable = new Runnable() {
                public void run() {
                    updateZOrder();
                    mZOrderRunnable = null;
                }
            };
            mZOrderHandler.postDelayed(mZOrderRunnable, 200);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the publisher and player are positioned here, each filling this view from its own
        // origin; media children that are GONE are skipped, and other children are not laid out by
        // this method.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if ((child == rnIjkPlayer || child == rnLaiFengView) && child.getVisibility() != GONE) {
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }
}
