/*
 * Registers the RNIjkPlayer view with React Native under the name RNIjkPlayer and maps its props
 * to player setters. New views come from RNIjkPlayer.getInstance, and reusePlayer is called before
 * the view is returned. The bubbling event constant links the native event topIjkPlayerEvent to
 * the JavaScript handler onIjkPlayerEvent for the bubble phase and onIjkPlayerEventCapture for the
 * capture phase. The url, live and fullscreen props pass their values, null included, straight to
 * the view.
 */
package com.lantevex.www.rnijkplayer;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class RNIjkPlayerManager extends ViewGroupManager<RNIjkPlayer>{
    public static final String REACT_CLASS = "RNIjkPlayer";

    @Override
    public String getName() { return REACT_CLASS; }

    @Override
    public RNIjkPlayer createViewInstance(ThemedReactContext context){
        RNIjkPlayer player = RNIjkPlayer.getInstance(context);
        player.reusePlayer();
        return player;
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(
                        "topIjkPlayerEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onIjkPlayerEvent", "captured", "onIjkPlayerEventCapture")))
                .build();
    }

    @ReactProp(name = "url")
    public void setUrl(RNIjkPlayer view, @Nullable String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "live")
    public void seLive(RNIjkPlayer view, @Nullable Boolean live){
        view.setLive(live);
    }

    @ReactProp(name = "fullscreen")
    public void seFullscreen(RNIjkPlayer view, @Nullable Boolean full){
        view.setFullScreen(full);
    }
}
