/*
 * Tests RNOrientation, RNItemPicker and RNDateTimePicker and the views made by RNViewManager and
 * RNHorizontalScrollViewManager, plus RNScrollView's scrolling and hit slop, each against a
 * MainActivity from Host.start. Picker results are read through a PromiseImpl built from two Cb
 * callbacks: the first gets what is resolved and the second what is rejected. idle is run after
 * each call that shows or answers a dialog. find walks a view tree to reach the widgets inside
 * dialogs.
 */
package com.lantevex.www.rnapputils;

import static com.lantevex.www.rnapputils.RNAppUtilsTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;
import com.lantevex.www.rnapputils.RNAppUtilsTest.Cb;
import com.lantevex.www.rnapputils.datetimepicker.SlideDateTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNPickersAndViewsTest {
    /**
     * Depth first and in pre-order: the view itself is checked before its children, and the first
     * match in child order wins. It returns null when nothing matches, for example on a leaf of
     * another type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void orientationIsReadAndLocked() {
        MainActivity activity = Host.start();
        RNOrientation orientation = Host.module(RNOrientation.class);
        Cb cb = new Cb();
        orientation.getOrientation(cb);
        // The orientation name comes as the second callback argument.
        assertEquals("PORTRAIT", cb.args[1]);
        orientation.lockToLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        orientation.lockToLandscapeRight();
        // LandscapeRight maps to REVERSE_LANDSCAPE and LandscapeLeft to LANDSCAPE, and unlocking
        // goes back to UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        orientation.lockToLandscapeLeft();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        orientation.lockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        orientation.unlockAllOrientations();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // none in front now
        // With no activity in front, locking changes nothing, and the first activity keeps
        // UNSPECIFIED.
        orientation.lockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void itemPickerResolvesTappedIndexOrMinusOne() {
        MainActivity activity = Host.start();
        RNItemPicker picker = Host.module(RNItemPicker.class);
        Cb tapped = new Cb();
        picker.pickItem(Arguments.fromArray(new String[]{"a", "b", "c"}), 0, new PromiseImpl(tapped, new Cb()));
        idle();
        // Tapping item 2 resolves with that index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        idle();
        assertEquals(2, tapped.args[0]);

        Cb dismissed = new Cb();
        picker.pickItem(Arguments.fromArray(new String[]{"a"}), 0, new PromiseImpl(dismissed, new Cb()));
        idle();
        // Cancelling without a pick resolves with -1 rather than rejecting.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(-1, dismissed.args[0]);

        Cb rejected = new Cb();
        // A module built on a fresh ReactApplicationContext has no current activity, and the
        // promise must be rejected with code E_NO_ACTIVITY.
        new RNItemPicker(new ReactApplicationContext(activity)).pickItem(Arguments.fromArray(new String[]{"a"}), 0, new PromiseImpl(new Cb(), rejected));
        idle();
        assertEquals("E_NO_ACTIVITY", ((Map<?, ?>) rejected.args[0]).get("code"));
    }

    @Test
    public void dateTimePickerResolvesChosenFieldsOrDismissal() {
        MainActivity activity = Host.start();
        RNDateTimePicker picker = Host.module(RNDateTimePicker.class);
        Calendar start = Calendar.getInstance();
        start.set(2020, 4, 6, 7, 8);
        WritableMap options = Arguments.createMap();
        // The start time goes in as epoch milliseconds under "date", and the date picker must open
        // on its year.
        options.putDouble("date", start.getTimeInMillis());
        Cb set = new Cb();
        picker.open(options, new PromiseImpl(set, new Cb()));
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SlideDateTimePicker.TAG)).getDialog();
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        assertEquals(2020, date.getYear());
        // Only the date and the hour change. The minute 8 from the start value must come through
        // untouched, and the month comes back as the picker's zero-based index, 11.
        date.updateDate(2021, 11, 24);
        find(dialog.getWindow().getDecorView(), TimePicker.class).setCurrentHour(19);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Map<?, ?> result = (Map<?, ?>) set.args[0];
        assertEquals("dateSetAction", result.get("action"));
        assertEquals(2021, result.get("year"));
        assertEquals(11, result.get("month"));
        assertEquals(24, result.get("day"));
        assertEquals(19, result.get("hour"));
        assertEquals(8, result.get("minute"));
        assertEquals(1, set.calls);

        Cb cancelled = new Cb();
        // Null options still open a picker, and the negative button resolves with action
        // dismissedAction.
        picker.open(null, new PromiseImpl(cancelled, new Cb()));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("dismissedAction", ((Map<?, ?>) cancelled.args[0]).get("action"));
    }

    @Test
    public void managersMakeTheirViewsAndScrollViewFollowsTheBottom() {
        MainActivity activity = Host.start();
        ThemedReactContext context = new ThemedReactContext(Host.context(), activity);
        // Each manager's createView returns its own view class.
        assertTrue(new RNViewManager().createView(context) instanceof RNView);
        assertTrue(new RNHorizontalScrollViewManager().createView(context) instanceof RNHorizontalScrollView);

        RNScrollView scroll = new RNScrollView(context);
        View content = new View(context);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        // The content is 1000 tall in a 300-tall viewport. After layout and a second of
        // main-looper time, the scroll view must sit at the bottom: 1000 - 300 = 700.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll(); // the next frame of the smooth scroll
        assertEquals(700, scroll.getScrollY());
        // The hit slop rect comes back shifted by the scroll offset: top 0 + 700 and bottom 50 +
        // 700 give (0, 700, 100, 750).
        scroll.setHitSlopRect(new Rect(0, 0, 100, 50));
        assertEquals(new Rect(0, 700, 100, 750), scroll.getHitSlopRect());
    }
}
