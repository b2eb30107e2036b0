/*
 * Reports and locks screen orientation for JavaScript. getOrientation reads the application
 * context's configuration and answers through a callback in error-then-value form. The lock
 * methods set the requested orientation on the activity that the React context reports as current.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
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

    // Unmapped values are passed back as the raw integer in the error slot, with null as the
    // value.
    if(orientationString == "null") {
      callback.invoke(nCurrentOrientation, null);
    }
    else {
      callback.invoke(null, orientationString);
    }
  }

  /**
   * Maps the Configuration constants to names; ORIENTATION_UNDEFINED becomes "UNKNOWN" and any
   * other value becomes "null".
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
   * The lock methods act on the current React activity; without one, e.g. in the background, they
   * do nothing.
   */
  @ReactMethod
  public void lockToPortrait() {
    Activity activity = getCurrentActivity();
    if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @ReactMethod
  public void lockToLandscape() {
    Activity activity = getCurrentActivity();
    // Sensor landscape lets the device pick either landscape side.
    if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  @ReactMethod
  public void lockToLandscapeLeft() {
    Activity activity = getCurrentActivity();
    // Fixed landscape, unlike the sensor-driven lockToLandscape.
    if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  @ReactMethod
  public void lockToLandscapeRight() {
    Activity activity = getCurrentActivity();
    // Reverse landscape is the opposite landscape side to lockToLandscapeLeft.
    if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
  }

  @ReactMethod
  public void unlockAllOrientations() {
    Activity activity = getCurrentActivity();
    // UNSPECIFIED hands the choice back to the system.
    if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }
}
