/*
 * Registers the native emoji panel "RNEmojiView". Each created panel gets a click listener that
 * turns an emoji tap, or a delete tap, into an RNEmojiViewEvent carrying that panel's id, and
 * sends it through the UIManager event dispatcher. JS receives these events as onEmojiViewEvent.
 * mReactContext and mActivity are overwritten on every createViewInstance call, so event dispatch
 * uses the context of the most recently created panel.
 */
package com.lantevex.www.rnimchat;

import android.app.Activity;

import com.lantevex.www.rnapputils.RNActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.golike.customviews.EmotionExtension;
import com.golike.customviews.emoticon.IEmojiItemClickListener;

import java.util.Map;

public class RNEmotionViewManager extends SimpleViewManager<EmotionExtension> {
    private final static String REACT_EMOJI_VIEW = "RNEmojiView";
    /**
     * Holds only the most recently created panel; the listeners use their own panel reference
     * instead.
     */
    private EmotionExtension mEmotionExtension;
    private Activity mActivity;
    private ReactContext mReactContext;

    @Override
    public String getName() {
        return REACT_EMOJI_VIEW;
    }

    @Override
    protected EmotionExtension createViewInstance(final ThemedReactContext reactContext) {
        mReactContext = reactContext;
        // The panel is built on this activity, not on the themed context that was passed in.
        mActivity = RNActivity.currentActivity();
        // Each panel gets its own listener, so a tap is sent with the id of the panel tapped.
        final EmotionExtension[] panel = new EmotionExtension[1];
        // The listener is created before the panel exists, so it reads panel[0] when a click
        // arrives, by which time the assignment has completed.
        panel[0] = mEmotionExtension = new EmotionExtension(mActivity, new IEmojiItemClickListener() {
            @Override
            public void onEmojiClick(String emoid) {
                dispatchEvent(panel[0], emoid);
            }

            @Override
            public void onDeleteClick() {
                // A delete tap reaches JS as the same event type, with emoid set to an empty
                // string.
                dispatchEvent(panel[0], "");
            }
        });
        return mEmotionExtension;
    }

    /**
     * Target and event source both come from the panel tapped. The id is stored as a double
     * because JS numbers are doubles.
     */
    private void dispatchEvent(EmotionExtension panel, String emoid) {
        WritableMap data = Arguments.createMap();
        data.putDouble("target", panel.getId());
        data.putString("emoid", emoid);
        Event<RNEmojiViewEvent> event = new RNEmojiViewEvent(
                panel.getId(),
                SystemClock.nanoTime(),
                data
        );
        // The dispatcher comes from the context stored by the latest createViewInstance call.
        EventDispatcher eventDispatcher = mReactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(event);
    }
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps topEmojiViewEvent to the JS bubble and capture handler props.
        return MapBuilder.<String, Object>builder()
                .put(
                        "topEmojiViewEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onEmojiViewEvent", "captured", "onEmojiViewEventCapture")))
                .build();
    }
}
