/*
 * Registers "RNInputView" as a plain Android EditText built on the current activity, with no
 * props, commands or events, so JS gets an unconfigured input field.
 */
package com.lantevex.www.rnimchat;

import android.app.Activity;
import android.widget.EditText;

import com.lantevex.www.rnapputils.RNActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNInputViewManager extends SimpleViewManager<EditText> {
    private final static String REACT_INPUT_VIEW = "RNInputView";
    private EditText mInputView;
    private Activity mActivity;
    private ReactContext mReactContext;

    @Override
    public String getName() {
        return REACT_INPUT_VIEW;
    }

    @Override
    protected EditText createViewInstance(final ThemedReactContext reactContext) {
        mReactContext = reactContext;
        mActivity = RNActivity.currentActivity();
        // mInputView keeps only the latest field; each call creates a new EditText.
        mInputView = new EditText(mActivity);
        return mInputView;
    }
}
