/*
 * Bridges the system crop step between an image pick and JS. onPickResult takes the picked URI and
 * starts the crop activity, which writes a new timestamped JPEG in the app's local folder;
 * onCropResult sends that file's URI to JS and forgets it. emit posts through a handler made on
 * the main thread and drops the event when no React context is active; RNMultiImagePicker sends
 * through the same path. initMessageHandler must run before any emit.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.io.File;

/**
 * Results of an image pick (request 101) go on to the system crop (request 102); the cropped
 * image reaches JS as the "RNImagePickerResult" app event with its "uri".
 */
public class RNImagePicker {
    public static final int REQUEST_CODE_CROP = 102;
    /**
     * Created once by initMessageHandler; emit dereferences it, so it must exist first.
     */
    private static Handler g_messageHandler = null;
    /**
     * Output of the crop in progress, kept between the two results and cleared once sent, so a
     * second crop result without a new pick is ignored.
     */
    private static Uri g_cropUri = null;

    /** Call this on the main thread; results are sent to JS through this handler. */
    public static void initMessageHandler() {
        if (g_messageHandler == null) {
            g_messageHandler = new Handler();
        }
    }

    public static void onPickResult(Activity activity, int resultCode, Intent data) {
        // Nothing happens for a cancelled pick or one without a URI.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // The timestamp gives each crop its own file name.
        g_cropUri = Uri.fromFile(new File(RNAppUtils.getLocalDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data.getData(), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, g_cropUri);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    public static void onCropResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || g_cropUri == null) return;
        WritableMap body = new WritableNativeMap();
        body.putString("uri", g_cropUri.toString());
        g_cropUri = null;
        emit("RNImagePickerResult", body);
    }

    static void emit(final String name, final WritableMap body) {
        g_messageHandler.post(new Runnable() {
            @Override
            public void run() {
                ReactContext reactContext = RNAppUtils.reactContext();
                // Events that arrive while React is not running are dropped, not queued.
                if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                    reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit(name, body);
                }
            }
        });
    }
}
