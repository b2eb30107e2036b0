/*
 * Registers RNAvCapture with React Native under the name RNAvCapture and creates a new view for
 * each instance. Each of the five props (url, facing, vwidth, vheight and start) is passed
 * unchanged to the matching view setter. Those setters ignore repeated values and merge any
 * changes that arrive before the queued update runs into a single pass.
 */
package com.lantevex.www.rnijkplayer;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class RNAvCaptureManager extends ViewGroupManager<RNAvCapture> {
    public static final String REACT_CLASS = "RNAvCapture";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RNAvCapture createViewInstance(ThemedReactContext context){
        return new RNAvCapture(context);
    }

    @ReactProp(name = "url")
    public void setUrl(RNAvCapture view, @Nullable String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "facing")
    public void setFacing(RNAvCapture view, int pos) {
        view.setFacing(pos);
    }

    @ReactProp(name = "vwidth")
    public void setVwidth(RNAvCapture view, int vwidth) {
        view.setVwidth(vwidth);
    }

    @ReactProp(name = "vheight")
    public void setVheight(RNAvCapture view, int vheight) {
        view.setVheight(vheight);
    }

    @ReactProp(name = "start")
    public void setStart(RNAvCapture view, boolean start) {
        view.setStart(start);
    }
}
