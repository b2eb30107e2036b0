/*
 * Hosts a React root view that reports its own layout to JavaScript and tells a one-shot listener
 * when content first appears. Every constructor registers the view as its own hierarchy-change
 * listener, so onChildViewAdded sees each child React adds. Each onLayout sends the module name
 * and bounds as an RNViewLayout app event. Two reflective writes reach private framework fields:
 * View's context and ReactRootView's attach flag.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.lang.reflect.Field;

public class RNRootView extends ReactRootView implements ViewGroup.OnHierarchyChangeListener {
    // Module name reported with each layout event.
    private String mRNModuleName = null;

    public RNRootView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setOnHierarchyChangeListener(this);
    }

    public RNRootView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        setOnHierarchyChangeListener(this);
    }

    /**
     * Only this constructor sets the module name; views built through the XML constructors report
     * a null name in their layout events.
     */
    public RNRootView(Context context, String RNModuleName) {
        super(context);
        mRNModuleName = RNModuleName;
        setOnHierarchyChangeListener(this);
    }

    public String getRNModuleName() {
        return mRNModuleName;
    }

    /**
     * Overwrites the private mContext field declared in android.view.View, so getContext()
     * afterwards returns the given context; if the field can't be found or set, the exception is
     * printed and the old context stays.
     */
    public void setContext(Context context) {
        try {
            Class clz = Class.forName("android.view.View");
            Field field = clz.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(this,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the event silently when RNAppUtils holds no context or the context has no active
     * catalyst instance, for example before the React instance loads or after it is torn down.
     */
    static public void dispatchLayout(String name,int x,int y,int width,int height) {
        ReactContext reactContext = RNAppUtils.reactContext();
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap event = new WritableNativeMap();
            event.putString("name",name);
            event.putInt("x",x);
            event.putInt("y",y);
            event.putInt("width",width);
            event.putInt("height",height);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNViewLayout",event);
        }
    }

    // 去掉mAttachScheduled限制
    private boolean mSkipAttachScheduled = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One-shot: the flag is cleared first, then ReactRootView's private mAttachScheduled is
        // forced back to false by reflection; any reflection failure is only printed.
        if (mSkipAttachScheduled) {
            mSkipAttachScheduled = false;
            try {
                Class clz = Class.forName("com.facebook.react.ReactRootView");
                Field field = clz.getDeclaredField("mAttachScheduled");
                field.setAccessible(true);
                field.set(this,false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        String name = getRNModuleName();
        // Edges become a size: l=10, r=110, t=0, b=40 is reported as x 10, y 0, width 100, height
        // 40, in parent coordinates.
        dispatchLayout(name,l,t,r-l,b-t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean simulateAttach() {
        return false;
    }

    public static interface OnReactViewLoaded {
        public void OnReactViewLoaded(RNRootView sender);
    }
    private OnReactViewLoaded mOnReactViewLoaded = null;
    public void setOnReactViewLoaded(OnReactViewLoaded h) {

        mOnReactViewLoaded = h;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Only the first child added after a listener is set triggers it, because the field is
        // nulled right after posting; a delay of 0 still defers the call until the current add has
        // finished.
        if (mOnReactViewLoaded != null) {
            Runnable task = new ViewLoaded(mOnReactViewLoaded);
            mHandler.postDelayed(task,0);
            mOnReactViewLoaded = null;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view, and the load callback runs on that thread.
     */
    Handler mHandler = new Handler();
    /**
     * Holds the listener captured at post time, so nulling mOnReactViewLoaded afterwards does not
     * affect a task already queued.
     */
    class ViewLoaded implements Runnable {
        private OnReactViewLoaded m_handle;
        ViewLoaded(OnReactViewLoaded h) {
            m_handle = h;
        }

        @Override
        public void run() {
            m_handle.OnReactViewLoaded(RNRootView.this);
        }
    }
}
