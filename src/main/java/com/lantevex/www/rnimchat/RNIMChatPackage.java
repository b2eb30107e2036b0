package com.lantevex.www.rnimchat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The IM library's modules (RNIMChat, RNPopupMenu) and view managers (chat room, emoji panel,
 * input) for the React host.
 */
public class RNIMChatPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNIMChat(reactContext), new RNPopupMenu(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new RNChatViewManager(), new RNEmotionViewManager(), new RNInputViewManager());
    }
}
