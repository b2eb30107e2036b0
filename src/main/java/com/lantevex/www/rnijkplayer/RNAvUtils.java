package com.lantevex.www.rnijkplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lantevex.www.rnapputils.RNAppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class RNAvUtils {
    /**
     * Writes the bitmap as a JPEG in the app's cache and returns {path, width, height}, or null when it
     * can't be written.
     */
    public static WritableMap savePicToTemp(Bitmap bmp) {
        Context context = RNAppUtils.reactContext();
        if (context == null) return null;
        try {
            File file = File.createTempFile("shot", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            WritableMap map = Arguments.createMap();
            map.putString("path", file.getAbsolutePath());
            map.putInt("width", bmp.getWidth());
            map.putInt("height", bmp.getHeight());
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
