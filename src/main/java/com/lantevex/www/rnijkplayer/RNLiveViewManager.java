/*
 * Registers the RNLiveView component with React Native: it creates each view, forwards the url,
 * facing and mode props to the view's setters, exports the onLiveViewEvent direct event, and maps
 * the takeScreenshot command to RNLiveView.takeScreenShot.
 */
package com.lantevex.www.rnijkplayer;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class RNLiveViewManager extends ViewGroupManager<RNLiveView> {

    public static final String REACT_CLASS = "RNLiveView";
    public static final int COMMAND_TAKE_SCREEN_HOT = 1;  // 截图

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "onLiveViewEvent",
                MapBuilder.of("registrationName", "onLiveViewEvent"));

    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript sends takeScreenshot as command id 1, which receiveCommand matches.
        return MapBuilder.of("takeScreenshot", COMMAND_TAKE_SCREEN_HOT);
    }

    @Override
    public void receiveCommand(
            RNLiveView view,
            int commandType,
            @Nullable ReadableArray args) {
        // The args are ignored, and unknown command ids fall through with no effect.
        switch (commandType) {
            case COMMAND_TAKE_SCREEN_HOT: {
                if (view!=null) view.takeScreenShot();
                return;
            }

            default:
                break;
        }
    }

    @Override
    public RNLiveView createViewInstance(ThemedReactContext reactContext) {
        return new RNLiveView(reactContext);
    }

    @ReactProp(name = "url")
    public void setUrl(RNLiveView view, @Nullable String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "facing")
    public void setFacing(RNLiveView view, int pos) {
        view.setFacing(pos);
    }

    /**
     * Removing facing or mode from the props sends 0, the ReactProp int default, so clearing mode
     * means COMMAND_STOP.
     */
    @ReactProp(name = "mode")
    public void setMode(RNLiveView view, int mode) {
        view.setMode(mode);
    }
}
