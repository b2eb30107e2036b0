package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Images picked several at once (request RNActivity.BT_MULTII_IMAGE_PICKER, a GET_CONTENT pick
 * allowing multiple) reach JS as the "RNMultiImagePickerResult" app event with their "uris".
 */
public class RNMultiImagePicker {
    public static void onMultiPickerResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;
        WritableArray uris = Arguments.createArray();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.pushString(clip.getItemAt(i).getUri().toString());
        } else if (data.getData() != null) {
            uris.pushString(data.getData().toString());
        }
        WritableMap body = Arguments.createMap();
        body.putArray("uris", uris);
        RNImagePicker.emit("RNMultiImagePickerResult", body);
    }
}
