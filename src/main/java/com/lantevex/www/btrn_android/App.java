package com.lantevex.www.btrn_android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.lantevex.www.btrn_android.wxapi.BTUncatchExceptionHandler;
import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnapputils.RNAppUtils;
import com.lantevex.www.rnapputils.RNViewHost;
import com.lantevex.www.rnimchat.RNIMChat;
import com.lantevex.www.rnsharepay.RNSharePay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The application: installs the crash hook, starts the React host and the native libraries, and
 * presents each React view that JS asks for in its own MainActivity.
 */
public class App extends Application implements RNViewHost {
    @Override
    public void onCreate() {
        super.onCreate();
        BTUncatchExceptionHandler.init(getSharedPreferences(getPackageName(), MODE_PRIVATE));
        RNAppUtils.init(this, this);
        RNActivity.initInstanceManager(this, MainActivity.packages(), false);
        RNSharePay.initialize(this, getString(R.string.profile_host), false);
        RNIMChat.initialize(this, getString(R.string.im_app_key));
    }

    /** Lower-case hex MD5 of data. */
    public static String getMD5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts MainActivity for the component uri with props as its launch options. The result that
     * finishReactView gives reaches callback, unless modal (nowait) answers it at once; animated
     * (replace) starts it from the view at index requestCode, which it takes the place of in the
     * result chain, answers callback at once and finishes that view.
     */
    @Override
    public boolean presentNativeView(String uri, Bundle props, Callback callback, boolean modal, boolean animated, int requestCode) {
        RNActivity replaced = animated ? RNActivity.reactActivity(requestCode) : null;
        Activity activity = replaced != null ? replaced : RNActivity.lastActivity();
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_COMPONENT, uri);
        intent.putExtra(MainActivity.EXTRA_PROPS, props);
        if (replaced != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        if (modal || callback == null || replaced != null) {
            activity.startActivity(intent);
            if (callback != null) {
                callback.invoke();
            }
        } else {
            RNAppUtils.startActivityForResult(activity, intent, callback);
        }
        if (replaced != null) {
            replaced.finish();
        }
        return true;
    }
}
