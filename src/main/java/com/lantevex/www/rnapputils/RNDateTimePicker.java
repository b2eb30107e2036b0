/*
 * Exposes a date-time picker to JavaScript as a promise. Each open call wraps its options and
 * promise in a PickDateTime and posts it to a static Handler. That Handler must first be created
 * by initMessageHandler, and it runs the dialog on the thread that created it. The listener
 * resolves the promise with either the chosen fields or a dismissed action.
 */
package com.lantevex.www.rnapputils;

import android.os.Handler;

import com.lantevex.www.rnapputils.datetimepicker.SlideDateTimeListener;
import com.lantevex.www.rnapputils.datetimepicker.SlideDateTimePicker;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nullable;

public class RNDateTimePicker extends ReactContextBaseJavaModule  {

  /**
   * Null until initMessageHandler runs; open posts to it without checking.
   */
  private static android.os.Handler g_messageHandler = null; 

  public RNDateTimePicker(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNDateTimePicker";
  }

  /**
   * Binds the Handler to the calling thread's looper, so it is meant to be called once from the UI
   * thread.
   */
  public static void initMessageHandler() {
    if (g_messageHandler==null) {
      g_messageHandler = new android.os.Handler();
    }
  }

  @ReactMethod
  public void open(@Nullable ReadableMap options, final Promise promise) {
    PickDateTime runnable = new PickDateTime(options, promise);
    g_messageHandler.post(runnable);
  }

  private class PickDateTime extends SlideDateTimeListener implements Runnable {
    static final String ACTION_DATE_SET = "dateSetAction";
    static final String ACTION_DISMISSED = "dismissedAction";
    
    private ReadableMap mOptions;
    private Promise mPromise;
    public PickDateTime(ReadableMap options, Promise promise) {
      mOptions = options;
      mPromise = promise;

    }
    public void run() {
      RNActivity activity = RNActivity.currentActivity();
      Date initdate = new Date();
			Calendar calender = Calendar.getInstance();
      if (mOptions!=null) {
        if (mOptions.hasKey("date")) {
          // JS numbers arrive as doubles, so the millisecond value is truncated to long.
          calender.setTimeInMillis((long)mOptions.getDouble("date"));
          initdate.setTime((long)mOptions.getDouble("date"));
        }
      }
      (new SlideDateTimePicker.Builder(activity.getSupportFragmentManager()))
        .setListener(this)
        .setInitialDate(initdate)
        .build().show();
    }

    @Override
    public void onDateTimeSet(Date date) {
      WritableMap params = new WritableNativeMap();
      params.putString("action", ACTION_DATE_SET);
      // Date.getYear counts from 1900, so adding 1900 gives the calendar year; month stays
      // zero-based, with January as 0.
      params.putInt("year", date.getYear()+1900);
      params.putInt("month", date.getMonth());
      params.putInt("day", date.getDate());
      params.putInt("hour", date.getHours());
      params.putInt("minute", date.getMinutes());
      mPromise.resolve(params);
    }

    @Override
    public void onDateTimeCancel() {
      WritableMap params = new WritableNativeMap();
      params.putString("action", ACTION_DISMISSED);
      mPromise.resolve(params);
    }
  };

}
