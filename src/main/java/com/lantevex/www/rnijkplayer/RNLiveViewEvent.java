/*
 * Carries a data map through React Native's event dispatcher and, when dispatched, hands it
 * unchanged to the JS emitter as onLiveViewEvent for the view tag it was built with.
 */
package com.lantevex.www.rnijkplayer;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The event RNLiveView sends to JS as onLiveViewEvent, carrying {target, cmd, data}.
 */
public class RNLiveViewEvent extends Event<RNLiveViewEvent> {
    public static final String EVENT_NAME = "onLiveViewEvent";
    /**
     * Stored by reference, not copied, so changes to the map made before dispatch reach JS.
     */
    private final WritableMap mData;

    public RNLiveViewEvent(int viewTag, long timestamp, WritableMap data) {
        super(viewTag, timestamp);
        mData = data;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mData);
    }
}
