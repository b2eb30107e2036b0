/*
 * Carries a data map through React Native's event dispatcher and hands it unchanged to the JS
 * emitter for the view tag it was built with.
 */
package com.lantevex.www.rnimchat;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topChatViewEvent" event that RNChatView sends to JS with its data map.
 */
public class RNChatViewEvent extends Event<RNChatViewEvent> {
    private final WritableMap mData;

    public RNChatViewEvent(int viewTag, long timestampMs, WritableMap data) {
        super(viewTag, timestampMs);
        mData = data;
    }

    @Override
    public String getEventName() {
        return "topChatViewEvent";
    }

    /**
     * With coalescing off, every queued event reaches JS, rather than only the newest one for the
     * same view and name.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mData);
    }
}
