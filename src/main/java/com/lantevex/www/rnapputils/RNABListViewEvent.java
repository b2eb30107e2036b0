/*
 * Carries a WritableMap from the list view to JS under the tag of the view that raised it.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** RNABListView's event to JS ("topABListViewEvent", the props onABListViewEvent). */
public class RNABListViewEvent extends Event<RNABListViewEvent> {
    private final WritableMap data;

    public RNABListViewEvent(int viewTag, long timestampMs, WritableMap data) {
        super(viewTag, timestampMs);
        this.data = data;
    }

    @Override
    public String getEventName() {
        return "topABListViewEvent";
    }

    @Override
    public boolean canCoalesce() {
        // Never merged with a later event of the same view, so each one reaches JS with its own
        // data.
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
