// Stands in for React Native's Event (a view event on its way to JS).
package com.facebook.react.uimanager.events;

public abstract class Event<T extends Event> {
    private int mViewTag;
    private long mTimestampMs;

    protected Event() {}

    protected Event(int viewTag) {
        init(viewTag);
    }

    protected Event(int viewTag, long timestampMs) {
        mViewTag = viewTag;
        mTimestampMs = timestampMs;
    }

    protected void init(int viewTag) {
        mViewTag = viewTag;
        mTimestampMs = System.nanoTime() / 1000000;
    }

    public final int getViewTag() {
        return mViewTag;
    }

    public final long getTimestampMs() {
        return mTimestampMs;
    }

    public boolean canCoalesce() {
        return true;
    }

    public short getCoalescingKey() {
        return 0;
    }

    public void onDispose() {}

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
