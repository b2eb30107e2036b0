package com.lantevex.www.rnapputils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNOrientation extends ReactContextBaseJavaModule {

  public RNOrientation(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNOrientation";
  }

  @ReactMethod
  public void getOrientation(final Callback callback) {
    int nCurrentOrientation = getReactApplicationContext().getResources().getConfiguration().orientation;
    String orientationString = getOrientationString(nCurrentOrientation);

    if(orientationString == "null") {
      callback.invoke(nCurrentOrientation, null);
    }
    else {
      callback.invoke(null, orientationString);
    }
  }

  /**
   * ORIENTATION_UNDEFINED maps to "UNKNOWN". Only other values give the "null" marker.
   */
  private String getOrientationString(int orientation) {
    if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return "LANDSCAPE";
    } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
      return "PORTRAIT";
    } else if(orientation == Configuration.ORIENTATION_UNDEFINED) {
      return "UNKNOWN";
    } else {
      return "null";
    }
  }

  /**
   * The lock methods act on the current React activity, so one must be attached.
   */
  @ReactMethod
  public void lockToPortrait() {
    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @ReactMethod
  public void lockToLandscape() {
    // Sensor landscape allows either landscape side, while the Left and Right variants fix one
    // side.
    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  @ReactMethod
  public void lockToLandscapeLeft() {
    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  @ReactMethod
  public void lockToLandscapeRight() {
    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
  }

  @ReactMethod
  public void unlockAllOrientations() {
    // Unspecified hands the choice back to the system.
    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }
}
