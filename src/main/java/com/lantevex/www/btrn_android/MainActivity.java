/*
 * Hosts one React Native screen per activity instance, showing the component and initial props
 * named by its intent extras, and falling back to the main component from resources. packages
 * supplies the same native package list both to the shared instance manager and to each activity.
 */
package com.lantevex.www.btrn_android;

import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnapputils.RNAppUtilsPackage;
import com.lantevex.www.rnijkplayer.RNIjkPlayerPackage;
import com.lantevex.www.rnimchat.RNIMChatPackage;
import com.lantevex.www.rnmqtt.RCTMqttPackage;
import com.lantevex.www.rnsharepay.RNSharePayPackage;

import java.util.ArrayList;
import java.util.List;

/** The launcher: a React screen showing the component its intent names, else the app's main one. */
public class MainActivity extends RNActivity {
    /**
     * Intent extra keys; whoever starts this activity must use these names.
     */
    static final String EXTRA_COMPONENT = "component";
    static final String EXTRA_PROPS = "props";

    /** One package per native library, each registering all its modules and view managers. */
    static List<ReactPackage> packages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new RNAppUtilsPackage());
        packages.add(new RNSharePayPackage());
        packages.add(new RCTMqttPackage());
        packages.add(new RNIjkPlayerPackage());
        packages.add(new RNIMChatPackage());
        return packages;
    }

    @Override
    protected String getMainComponentName() {
        // Null when launched without the extra, as from the launcher.
        String component = getIntent().getStringExtra(EXTRA_COMPONENT);
        return component != null ? component : getString(R.string.main_component);
    }

    @Override
    protected Bundle getLaunchOptions() {
        // Null when the intent has no props, meaning no launch options.
        return getIntent().getBundleExtra(EXTRA_PROPS);
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        // Developer support is always off.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Builds a fresh list on each call, in the order packages gives.
        return packages();
    }
}
