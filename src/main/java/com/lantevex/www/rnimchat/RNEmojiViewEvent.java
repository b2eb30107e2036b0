/*
 * Carries a data map through React Native's event dispatcher and hands it unchanged to the JS
 * emitter for the view tag it was built with.
 */
package com.lantevex.www.rnimchat;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The "topEmojiViewEvent" event that RNEmotionViewManager sends to JS with its data map.
 */
public class RNEmojiViewEvent extends Event<RNEmojiViewEvent> {
    private final WritableMap mData;

    public RNEmojiViewEvent(int viewTag, long timestampMs, WritableMap data) {
        super(viewTag, timestampMs);
        mData = data;
    }

    @Override
    public String getEventName() {
        return "topEmojiViewEvent";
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
