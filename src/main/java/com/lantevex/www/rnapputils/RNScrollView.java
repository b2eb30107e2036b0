/*
 * Extends React's scroll view so it stays scrolled to the bottom after every layout and stays out
 * of touch handling: it never intercepts, and its own onTouchEvent only reports the touch through
 * RNAppUtils and returns false. It also supplies a hit slop rectangle shifted by the current
 * scroll offset.
 */
package com.lantevex.www.rnapputils;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.facebook.react.touch.ReactHitSlopView;
import com.facebook.react.views.scroll.ReactScrollView;

import javax.annotation.Nullable;

public class RNScrollView extends ReactScrollView implements ReactHitSlopView {

    public RNScrollView(Context context) {
        super(context);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, so when content grows the view is pinned to its bottom again.
        fullScroll(FOCUS_DOWN);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        RNAppUtils.dispatchTouchView("RNScrollView");
        return  false;
    }

    //=============================================================
    // ReactHitSlopView: the hit slop rect is offset by the current scroll position.
    @Nullable
    private Rect mHitSlopRect;

    @Override
    public @Nullable Rect getHitSlopRect() {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Works on a copy so the stored rect keeps its unscrolled value; e.g. slop (0,0,100,50) at
        // scrollY 200 is returned as (0,200,100,250).
        final Rect rect = new Rect(mHitSlopRect);
        rect.offset(scrollX, scrollY);
        return rect;
    }

    public void setHitSlopRect(@Nullable Rect rect) {
        mHitSlopRect = rect;
    }
}
