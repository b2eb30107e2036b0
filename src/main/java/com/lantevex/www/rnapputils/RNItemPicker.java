/*
 * Shows a single-choice list dialog from JavaScript and resolves a promise with the chosen index.
 * pickItem posts a PickItem to a static Handler that initMessageHandler must create first.
 * PickItem builds the dialog on that thread from the given strings, and a PickerListener settles
 * the promise when the dialog closes. PickerAdapter renders each row from a platform layout.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import javax.annotation.Nullable;

public class RNItemPicker extends ReactContextBaseJavaModule {

  /**
   * Null until initMessageHandler runs; pickItem posts to it unchecked.
   */
  private static android.os.Handler g_messageHandler = null;

  public static void initMessageHandler() {
    if (g_messageHandler==null) {
      g_messageHandler = new android.os.Handler();
    }
  }

  public RNItemPicker(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNItemPicker";
  }

  @ReactMethod
  public void pickItem(ReadableArray item_list, Integer sel_index, final Promise promise) {
    PickItem runnable = new PickItem(item_list, sel_index, promise);
    g_messageHandler.post(runnable);
  }

  private class PickItem implements Runnable {

    private ReadableArray mItems;
    private Integer mIndex;
    private Promise mPromise;
    public PickItem(ReadableArray items, Integer index, Promise promise) {
      mItems = items;
      mIndex = index;
      mPromise = promise;
    }
    @Override
    public void run() {
      // Without an activity the promise is rejected with E_NO_ACTIVITY and no dialog is shown.
      Activity activity = getCurrentActivity();

      if (activity == null) {
        mPromise.reject(
          "E_NO_ACTIVITY",
          "Tried to open a ItemPicker dialog while not attached to an Activity");
        return;
      }

      // Copies the JS array into plain strings for the adapter; entries must be strings.
      String[] data = new String[mItems.size()];
      for (int i=0; i<mItems.size(); i++) {
        data[i] = mItems.getString(i);
      }
      ArrayAdapter<String> adapter = new PickerAdapter(activity, data);
      PickerListener listener = new PickerListener(mPromise);
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
      // sel_index is unboxed to the checked row, so it must be non-null, and -1 leaves no row
      // checked.
      AlertDialog popup = dialogBuilder
          .setSingleChoiceItems(
            adapter,
            mIndex,
            listener)
          .create();

      // The same listener handles clicks and dismissal, so the promise settles in one place.
      popup.setOnDismissListener(listener);
      popup.show();
    }

  }

  private class PickerListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    private Promise mPromise;
    /**
     * Stays -1 unless a row is clicked, so closing with back or an outside touch resolves with -1.
     */
    private int mIndex = -1;
    public PickerListener(Promise promise) {
      mPromise = promise;
    }
    public void onClick(DialogInterface dialog, int which) {
      mIndex = which;
      dialog.dismiss();
    }
    /**
     * Runs once per dismissal, after a click too, since onClick dismisses the dialog.
     */
    public void onDismiss(DialogInterface dialog) {
      mPromise.resolve(mIndex);
    }
  };

  private static class PickerAdapter extends ArrayAdapter<String> {
    private final LayoutInflater mInflater;
    @Nullable
    private Integer mPrimaryTextColor;
  
    public PickerAdapter(Context context, String[] items) {
      super(context, 0, items);
      mInflater = (LayoutInflater) Assertions.assertNotNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return getView(position, convertView, parent, true);
    }
  
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getView(position, convertView, parent, true);
    }
  
    /**
     * Reuses convertView when given. The cast relies on the platform spinner layouts having a
     * TextView as their root.
     */
    private View getView(int position, View convertView, ViewGroup parent, boolean isDropdown) {
      String item = getItem(position);
  		if (convertView == null) {
  			int spinner_id = isDropdown ? android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_spinner_item;
  			convertView = mInflater.inflate(spinner_id, parent, false);
  		}
  		TextView text = (TextView)convertView;
  		text.setText(item);
  
      return convertView;
    }
  
    public void setPrimaryTextColor(@Nullable Integer color) {
      mPrimaryTextColor = color;
      notifyDataSetChanged();
    }
  }    
}
