/*
 * Exposes RNUListView to React Native under the name RNUListView, creating one view per component
 * instance and forwarding the dataSource prop to setDataSource. It also registers
 * topUListViewEvent as a bubbling event that JavaScript handles as onUListViewEvent or
 * onUListViewEventCapture.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNUListViewManager extends SimpleViewManager<RNUListView> {
    private static final String REACT_CLASS = "RNUListView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNUListView createViewInstance(ThemedReactContext reactContext) {
        return new RNUListView(reactContext);
    }


    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(
                        "topUListViewEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onUListViewEvent", "captured", "onUListViewEventCapture")))
                .build();
    }

    /**
     * Called by React each time the dataSource prop is set; a null or empty array only clears the
     * side bar letters and leaves the current rows.
     */
    @ReactProp(name = "dataSource")
    public void setDataSource(RNUListView view, ReadableArray parameter) {
        view.setDataSource(parameter);
    }
}
