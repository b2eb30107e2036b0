// Stands in for React Native's Event (a view event on its way to JS).
package com.facebook.react.uimanager.events;

public abstract class Event<T extends Event> {
    private final int mViewTag;

    protected Event(int viewTag) {
        mViewTag = viewTag;
    }

    /** The time goes nowhere: events reach JS at once here. */
    protected Event(int viewTag, long timestampMs) {
        this(viewTag);
    }

    public final int getViewTag() {
        return mViewTag;
    }

    public boolean canCoalesce() {
        return true;
    }

    public void onDispose() {}

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
