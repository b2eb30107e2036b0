/*
 * Shared helpers for the IM tests. start boots the host, clears results, registers the token
 * "token-" + uid with RongServer and connects RNIMChat, then runs posted work. cb appends its
 * first argument, or null when called with none, to the static results list, and result returns
 * the newest entry. map and list build native JS-side arguments from varargs, and last reads the
 * data of the newest event of a name.
 */
package com.lantevex.www.rnimchat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lantevex.www.btrn_android.Host;

import io.rong.imlib.RongServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the IM tests share: the running module, JS-side maps and lists, the posted work run. */
public final class IM {
    /**
     * Static, so shared by every test in the process; start clears it.
     */
    public static final List<Object> results = new ArrayList<>();
    public static final Callback cb = args -> results.add(args.length == 0 ? null : args[0]);

    /** Starts the app, and signs uid in through connectIM with a token the server knows. */
    public static RNIMChat start(String uid) {
        Host.start();
        results.clear();
        RNIMChat im = Host.module(RNIMChat.class);
        RongServer.registerToken("token-" + uid, uid);
        im.connectIM("token-" + uid);
        idle();
        return im;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WritableNativeMap map(Object... kv) {
        WritableNativeMap m = new WritableNativeMap();
        // Takes alternating key and value arguments; an odd count throws at the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static WritableNativeArray list(Object... values) {
        WritableNativeArray a = new WritableNativeArray();
        a.addAll(Arrays.asList(values));
        return a;
    }

    public static ReadableMap last(String event) {
        return (ReadableMap) JSHost.last(event).data;
    }

    public static Object result() {
        return results.get(results.size() - 1);
    }
}
