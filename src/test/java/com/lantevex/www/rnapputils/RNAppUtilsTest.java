/*
 * Exercises RNAppUtils against a started MainActivity: JS variables and events, presenting,
 * replacing and popping up views with their results, dialogs, window and keyboard modes, text
 * measuring, the image viewer, the browser, and saving a downloaded image. setUp starts the
 * activity and fetches the module from Host before each test. Tests run idle after module calls
 * whose effects they read from the window, a dialog or a callback. The Cb, idle and event helpers
 * are shared with the other test classes in this package.
 */
package com.lantevex.www.rnapputils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.JSHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;
import com.lantevex.www.rnapputils.ImageZoom.CheckImageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RNAppUtilsTest {
    /** Keeps the arguments of its last call. */
    static class Cb implements Callback {
        Object[] args;
        /**
         * Counts every invocation, so a test can prove a callback ran exactly once, which args
         * cannot show because it keeps only the last call.
         */
        int calls;

        @Override
        public void invoke(Object... a) {
            args = a;
            calls++;
        }
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, so work the code under test posted
        // there is done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<?, ?> event(String name) {
        // Returns the payload of the last event sent under this name. The name is used as the
        // assert message, so a missing event fails with that name.
        JSHost.Event e = JSHost.last(name);
        assertNotNull(name, e);
        return (Map<?, ?>) e.data;
    }

    MainActivity activity;
    RNAppUtils utils;

    @Before
    public void setUp() {
        activity = Host.start();
        utils = Host.module(RNAppUtils.class);
    }

    @Test
    public void varsAndAppEventsReachJs() {
        // ANDROID_ID is set before init runs again, so the deviceid reported in
        // RNAppUtilsUpdateVars is expected to be the value put here.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        RNAppUtils.init(activity.getApplication(), (RNViewHost) activity.getApplication());
        utils.requestVars();
        idle();
        Map<?, ?> vars = event("RNAppUtilsUpdateVars");
        assertEquals("a1b2", vars.get("deviceid"));
        assertEquals("1.0", vars.get("appver"));
        assertEquals("1", vars.get("vercode"));
        // updateVar both sends RNAppUtilsUpdateVar and stores the value, so getVar returns it
        // afterwards.
        RNAppUtils.updateVar("city", "Lhasa");
        assertEquals("Lhasa", event("RNAppUtilsUpdateVar").get("value"));
        assertEquals("Lhasa", RNAppUtils.getVar("city"));
        RNAppUtils.notifyMessage(7, "hi");
        assertEquals(7, event("RNBtNotifyMessage").get("msgid"));
        // testOpenNotify is expected to send RNAppUtilsOpenNotify with a fixed extra value.
        utils.testOpenNotify();
        assertEquals("http://www.test.com", event("RNAppUtilsOpenNotify").get("extra"));
        RNAppUtils.dispatchTouchView("RNView");
        assertEquals("RNView", event("RNAppUtilsTouchView").get("view"));
        // There is nothing to assert for the sound effect; the call and its queued work only have
        // to run without throwing.
        utils.playSoundEffect(AudioManager.FX_KEY_CLICK);
        idle();
    }

    @Test
    public void presentedViewReturnsItsResultToTheCallback() {
        WritableMap props = Arguments.createMap();
        props.putString("id", "42");
        Cb cb = new Cb();
        // presentView starts a MainActivity for result. The test builds that activity from the
        // recorded intent, and the activity must take its module name and props from it.
        utils.presentView("Detail", props, false, cb);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MainActivity detail = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("Detail", detail.rootView().getRNModuleName());
        assertEquals("42", detail.rootView().getAppProperties().getString("id"));

        WritableMap data = Arguments.createMap();
        data.putString("picked", "yes");
        Cb finished = new Cb();
        // finishReactView acts on the newest view, here the detail one. It finishes that view and
        // calls its own callback once, while code 5 and the data reach the presenter only when the
        // result is delivered.
        utils.finishReactView(5, data, finished);
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(1, finished.calls);
        // Robolectric does not pass results between activities on its own, so the detail's result
        // code and intent are handed to the presenter here.
        shadowOf(activity).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(5, cb.args[0]);
        assertEquals("yes", ((Map<?, ?>) cb.args[1]).get("picked"));
    }

    @Test
    public void replacingViewTakesItsPlaceInTheResultChain() {
        Cb presenter = new Cb();
        utils.presentView("Cart", null, false, presenter);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        MainActivity cart = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        WritableMap props = Arguments.createMap();
        props.putString("order", "7");
        Cb replaced = new Cb();
        // Index -1 replaces the newest view, Cart. Cart finishes and the replace callback is
        // called once with no arguments.
        utils.replaceView(-1, "Checkout", props, replaced);
        idle();
        assertTrue(cart.isFinishing());
        assertEquals(1, replaced.calls);
        assertEquals(0, replaced.args.length);
        Intent next = shadowOf(cart).getNextStartedActivity();
        // Checkout is started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to whoever
        // started Cart rather than to Cart.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        MainActivity checkout = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Checkout", checkout.rootView().getRNModuleName());
        assertEquals("7", checkout.rootView().getAppProperties().getString("order"));

        WritableMap data = Arguments.createMap();
        data.putString("paid", "yes");
        utils.finishReactView(4, data, new Cb());
        idle();
        // Android hands the forwarded result to the presenter under the request that started Cart.
        shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        assertEquals(4, presenter.args[0]);
        assertEquals("yes", ((Map<?, ?>) presenter.args[1]).get("paid"));
        // The replace callback still has a single call, so the forwarded result reaches only the
        // presenter's callback.
        assertEquals(1, replaced.calls);
    }

    @Test
    public void popupViewAnswersOnFinish() {
        Cb cb = new Cb();
        // popupView shows a dialog whose content view holds a ReactRootView running the named
        // module.
        utils.popupView("Pop", 300, 200, "slide", Arguments.createMap(), cb);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pop", ((ReactRootView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getJSModuleName());
        WritableMap data = Arguments.createMap();
        data.putInt("n", 1);
        Cb finished = new Cb();
        // finishPopupView dismisses the dialog, calls its own callback once, and passes code 3 and
        // the data to the callback given to popupView.
        utils.finishPopupView(3, data, finished);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, finished.calls);
        assertEquals(3, cb.args[0]);
        assertEquals(1, ((Map<?, ?>) cb.args[1]).get("n"));
    }

    @Test
    public void waitDialogShowsAndHides() {
        // The wait animation is a CustomProgress dialog, and hideWaitAnimate must dismiss that
        // same instance.
        utils.showWaitAnimate("loading");
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof CustomProgress);
        assertTrue(wait.isShowing());
        utils.hideWaitAnimate();
        idle();
        assertFalse(wait.isShowing());
    }

    @Test
    public void windowModes() {
        // Mode 0 gives ADJUST_NOTHING and mode 1 ADJUST_RESIZE. Only the adjust bits are compared,
        // through SOFT_INPUT_MASK_ADJUST, so the state bits of softInputMode do not matter.
        utils.setSoftInputMode(0);
        idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        utils.setSoftInputMode(1);
        // dimStatusBar(true, true) sets the window's fullscreen flag and hides both the status and
        // navigation bars; (false, false) clears the fullscreen flag again.
        utils.dimStatusBar(true, true);
        idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        utils.dimStatusBar(false, false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void inputDialogResolvesTextOrNull() {
        Cb resolved = new Cb();
        // The positive button resolves the promise with the edited text, not with the default
        // passed in, and the title is shown in R.id.textView.
        utils.showInputDialog("Name", "old", new PromiseImpl(resolved, new Cb()));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Name", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("new");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("new", resolved.args[0]);

        Cb cancelled = new Cb();
        // With a null title and default, the negative button still resolves, once, with null
        // rather than rejecting.
        utils.showInputDialog(null, null, new PromiseImpl(cancelled, new Cb()));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, cancelled.calls);
        assertNull(cancelled.args[0]);
    }

    static long saveThreads() {
        // Counts live threads with PriorityThreadFactory, from Fresco's image pipeline, in their
        // stack. The counts before and after the saves show whether each save made new threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals("com.facebook.imagepipeline.core.PriorityThreadFactory"))).count();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void measureTextGivesHeights() {
        Cb cb = new Cb();
        utils.measureText("a long line of text that has to wrap", 30, 10, cb);
        idle();
        int height = (Integer) cb.args[0], single = (Integer) cb.args[1];
        assertTrue(single > 0);
        assertTrue(height > single);
    }

    @Test
    public void alertCallsItsButtonsAndHidesNullOnes() {
        Cb ok = new Cb(), cancel = new Cb();
        // A null negative label leaves that button INVISIBLE rather than GONE. Clicking positive
        // calls ok and dismisses the dialog.
        utils.showAlert("Title", "Sure?", "OK", null, ok, cancel);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_title).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.negative_button).getVisibility());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(1, ok.calls);
        assertFalse(dialog.isShowing());

        // A null title still gives a working dialog, and its negative button calls cancel.
        utils.showAlert(null, "Sure?", "OK", "No", ok, cancel);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertEquals(1, cancel.calls);
    }

    @Test
    public void keyboardFollowsTheFocusedField() {
        // The keyboard methods are expected to act on the focused view, so the field is added to
        // the root view, focused, and set as the activity's current focus.
        EditText field = new EditText(activity);
        activity.rootView().addView(field);
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        shadowOf(activity).setCurrentFocus(field);
        utils.showSoftKeyboard();
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        utils.hideSoftKeyboard();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // hideSoftKeyboard keeps the field focused, while endEditing also hides a keyboard that
        // was just shown.
        assertTrue(field.hasFocus());
        utils.showSoftKeyboard();
        utils.endEditing();
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void showImageOpensTheViewerAtTheIndex() {
        utils.showImage(Arguments.fromArray(new String[]{"file:///tmp/a.jpg", "file:///tmp/b.jpg", "file:///tmp/c.jpg"}), 2);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("/tmp/a.jpg", intent.getStringArrayExtra("imageUrls")[0]);
        CheckImageActivity viewer = Robolectric.buildActivity(CheckImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void openBrowserStartsAView() {
        // The URL goes into an ACTION_VIEW intent unchanged.
        utils.openBrowser("http://127.0.0.1/page");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/page", intent.getDataString());
    }

    @Test
    public void saveImageStoresAJpegOrToastsFailure() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An 8 by 6 PNG is served by a local HTTP server on a port picked by the system (port 0),
        // so the download is real.
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        long pools = saveThreads();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Cb cb = new Cb();
            utils.saveImage(base + "/img.png", cb);
            // The callback arrives without idling, so the test polls up to 100 times at 50 ms
            // each. The saved path must end in .jpg, and the file must start with the JPEG marker
            // FF D8.
            for (int i = 0; i < 100 && cb.args == null; i++) Thread.sleep(50);
            File file = new File((String) cb.args[0]);
            assertTrue(file.getName().endsWith(".jpg"));
            try (FileInputStream in = new FileInputStream(file)) {
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
            // The server has no handler for this path and answers 404. The failure toast is posted
            // to the main looper, so the poll idles between sleeps.
            utils.saveImage(base + "/missing.png", new Cb());
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

            // A file where the image folder goes makes the write fail.
            for (File f : file.getParentFile().listFiles()) f.delete();
            // The image folder is emptied and replaced by a plain file of the same name, so the
            // next save cannot write and must show a second toast.
            assertTrue(file.getParentFile().delete() && file.getParentFile().createNewFile());
            utils.saveImage(base + "/img.png", new Cb());
            for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(2, ShadowToast.shownToastCount());
            assertTrue(saveThreads() - pools < 3); // the saves share their threads
        } finally {
            server.stop(0);
        }
    }
}
