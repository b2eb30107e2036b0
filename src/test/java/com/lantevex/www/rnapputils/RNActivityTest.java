/*
 * Drives RNActivity through Robolectric on MainActivity instances, checking the static instance
 * tracking, the view-state and layout events sent to JS, the permission callback, and how results
 * are routed by request code. Each test reads what reached JS through RNAppUtilsTest.event, which
 * returns the last event JSHost recorded under a name. Tests call idle to run work posted to the
 * main looper before asserting. Activities are built with Robolectric controllers, so pause, stop
 * and destroy are driven by hand in the order Android uses.
 */
package com.lantevex.www.rnapputils;

import static com.lantevex.www.rnapputils.RNAppUtilsTest.event;
import static com.lantevex.www.rnapputils.RNAppUtilsTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.Arguments;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;
import com.lantevex.www.rnapputils.RNAppUtilsTest.Cb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNActivityTest {
    @Test
    public void tracksInstancesAndTellsJsTheirState() {
        MainActivity first = Host.start();
        // The "component" extra is expected to become the name in the view-state event sent for
        // the second instance.
        Intent intent = new Intent(first, MainActivity.class).putExtra("component", "Second");
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertSame(second.get(), RNActivity.lastActivity());
        assertSame(second.get(), RNActivity.currentActivity());
        // Negative indexes count back from the newest instance: -1 is the second activity and -2
        // the first, while -100 is far past any started here and gives null.
        assertSame(second.get(), RNActivity.reactActivity(-1));
        assertSame(first, RNActivity.reactActivity(-2));
        assertNull(RNActivity.reactActivity(-100));
        Map<?, ?> state = event("RNAppUtilsViewState");
        assertEquals("Second", state.get("name"));
        assertEquals(RNActivity.BT_RNVIEW_STATE_DID_APPEAR, state.get("state"));

        // Pausing alone is enough to clear currentActivity and send DID_DISAPPEAR, and resuming
        // sends DID_APPEAR again.
        second.pause();
        assertNull(RNActivity.currentActivity());
        assertEquals(RNActivity.BT_RNVIEW_STATE_DID_DISAPPEAR, event("RNAppUtilsViewState").get("state"));
        second.resume();
        assertEquals(RNActivity.BT_RNVIEW_STATE_DID_APPEAR, event("RNAppUtilsViewState").get("state"));

        // onBackPressed only marks the activity finishing; the controller then runs the rest of
        // its lifecycle so destroy can drop the instance and unmount its root view by its tag.
        second.get().onBackPressed();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertSame(first, RNActivity.lastActivity());
        assertEquals(second.get().rootView().getId(), JSHost.last("unmountApplicationComponentAtRootTag").viewTag);

        // layout(10, 20, 110, 220) gives x 10, width 110 - 10 = 100 and height 220 - 20 = 200,
        // which the RNViewLayout event must carry under the first activity's module name.
        first.rootView().layout(10, 20, 110, 220);
        Map<?, ?> layout = event("RNViewLayout");
        assertEquals("btrn_android", layout.get("name"));
        assertEquals(10, layout.get("x"));
        assertEquals(100, layout.get("width"));
        assertEquals(200, layout.get("height"));
    }

    @Test
    public void permissionResultsReachTheCallback() {
        MainActivity activity = Host.start();
        RNAppUtils utils = Host.module(RNAppUtils.class);
        Cb cb = new Cb();
        utils.requestPermissions(Arguments.fromArray(new String[]{Manifest.permission.CAMERA}), cb);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RNActivity.REQUEST_CODE_RN_PERMISSIONS, request.requestCode);
        // The request itself must not answer; the callback stays empty until a permission result
        // arrives.
        assertNull(cb.args);
        // The result is fed back by hand with the recorded code and permissions, and the callback
        // gets the permission list first and one boolean per permission second.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.CAMERA, ((List<?>) cb.args[0]).get(0));
        assertEquals(false, ((List<?>) cb.args[1]).get(0));

        // Once the permission is granted, a new request is answered true after idle alone, without
        // any permission result being fed back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Cb granted = new Cb();
        utils.requestPermissions(Arguments.fromArray(new String[]{Manifest.permission.CAMERA}), granted);
        idle();
        assertEquals(true, ((List<?>) granted.args[1]).get(0));
    }

    @Test
    public void resultsAreRoutedByRequestCode() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the crop goes to the app's storage
        RNActivity activity = Host.start();
        // A result under request code 101 carrying an image URI is expected to start a crop of
        // that same URI under REQUEST_CODE_CROP.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RNImagePicker.REQUEST_CODE_CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://media/images/7", crop.intent.getDataString());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result carries no data, so the uri in the event must be the EXTRA_OUTPUT the
        // crop was told to write to.
        activity.onActivityResult(RNImagePicker.REQUEST_CODE_CROP, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(out.toString(), event("RNImagePickerResult").get("uri"));

        Intent multi = new Intent();
        // Two URIs go in as ClipData, and the event lists them in order, so index 1 holds the
        // second one.
        multi.setClipData(ClipData.newRawUri(null, Uri.parse("content://media/images/1")));
        multi.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/images/2")));
        activity.onActivityResult(RNActivity.BT_MULTII_IMAGE_PICKER, Activity.RESULT_OK, multi);
        idle();
        assertEquals("content://media/images/2", ((List<?>) event("RNMultiImagePickerResult").get("uris")).get(1));
    }
}
