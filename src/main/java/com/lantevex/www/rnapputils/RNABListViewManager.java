/*
 * Exposes RNABListView to React Native under the name "RNABListView", creating a new view for each
 * instance and passing the "dataSource" prop to its setDataSource. It also registers the bubbling
 * event "topABListViewEvent", which JavaScript receives through onABListViewEvent or, in the
 * capture phase, onABListViewEventCapture.
 */
package com.lantevex.www.rnapputils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNABListViewManager extends SimpleViewManager<RNABListView> {
    private static final String REACT_CLASS = "RNABListView";
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RNABListView createViewInstance(ThemedReactContext reactContext) {
        return new RNABListView(reactContext);
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
            .put("topABListViewEvent", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onABListViewEvent", "captured", "onABListViewEventCapture")))
            .build();
    }

    /**
     * Every new dataSource value rebuilds the whole list.
     */
    @ReactProp(name = "dataSource")
    public void setDataSource(RNABListView view, ReadableArray array) {
        view.setDataSource(array);
    }
}
