/*
 * Bridges a React Native app to native Android UI and device services: JS calls the @ReactMethod
 * entry points, which forward their work either to the static Handler created in init or to the UI
 * thread. Static fields hold the shared state: the React context, a name-to-string variable map
 * mirrored to JS through events, the current popup and wait dialogs, and a stack of
 * activity-result callbacks. init must run before any method that posts to g_messageHandler or
 * touches g_rctVars, because both are created there. Results go back to JS through Callbacks, a
 * Promise or RCTNativeAppEventEmitter events, and events are emitted only while a Catalyst
 * instance is active.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevex.www.rnapputils.ImageZoom.CheckImageActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.PixelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Native module registered under the name returned by getName; almost all state is static, so
 * every instance and every static helper shares the same context, dialogs and variables.
 */
public class RNAppUtils extends ReactContextBaseJavaModule
{
    private static final String LOG_TAG = "RNAppUtils";

    /**
     * Created once by init on the thread that calls it; every Runnable posted to it runs on that
     * thread's looper.
     */
    private static Handler g_messageHandler;
    /**
     * Variables mirrored to JS, such as deviceid, appver and vercode; stays null until init runs,
     * so getVar and updateVar depend on init being called first.
     */
    private static Map<String, String> g_rctVars;
    private static AudioManager g_audioManager;
    /**
     * Set only when a popup dialog's onShow fires and cleared on dismiss, so finishPopupView can
     * reach just a popup that is actually on screen.
     */
    private static PopupView g_currentPopupView;
    /**
     * Holds at most one wait dialog; ShowWait refuses to open a second one while this is non-null.
     */
    private static CustomProgress g_currentWaitDialog;
    /**
     * Every activity started through startActivityForResult shares this single request code, so
     * results are matched to callbacks by stack order and not by code.
     */
    private final static int RNACTIVITY_REQUEST_CODE  = 1124;
    /**
     * Callbacks of started activities that are still waiting, in start order; onActivityResult
     * takes them from the tail, last in first out.
     */
    private static LinkedList<Callback> g_startcbs = null;
    /**
     * Starts as ADJUST_RESIZE; setSoftInputMode changes it and softInputMode lets activities apply
     * it when they start.
     */
    private static int g_softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    /** One pool for every saveImage, so its threads are made once and not per save. */
    private static final ExecutorService g_saveExecutor = Executors.newFixedThreadPool(2, new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Publishes the context to the static field so static helpers can emit events; the
     * AudioManager is fetched from the application context once and then reused by later
     * instances.
     */
    public RNAppUtils(ReactApplicationContext reactContext) 
    {
        super(reactContext);
        g_reactContext = reactContext;

        if( g_audioManager == null )
            g_audioManager = (AudioManager) reactContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Pushes the callback before starting the activity so it is already on the stack when the
     * result comes back. Nested starts resolve in reverse order, e.g. starting A then B gives B's
     * result to B's callback first.
     */
    public static void startActivityForResult( Activity activity, Intent intent, Callback cb ) {
        if( g_startcbs == null ) g_startcbs = new LinkedList<Callback>();
        g_startcbs.add(cb);
        activity.startActivityForResult(intent, RNACTIVITY_REQUEST_CODE);
    }

    /**
     * Called from the host activity's onActivityResult; it returns true for the shared request
     * code even when no callback is waiting, so the caller knows the result was consumed here.
     * Extras are read only from the Bundle stored under "data"; when that is absent the callback
     * receives just the result code.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == RNACTIVITY_REQUEST_CODE ) {
            if( g_startcbs != null && g_startcbs.size() > 0 ) {
                Callback cb = g_startcbs.pollLast();
                WritableMap args = null;
                if (data != null) {
                    Bundle retdata = data.getBundleExtra("data");
                    if (retdata != null)
                        args = Arguments.fromBundle(retdata);
                }
                if (args != null)
                    cb.invoke(resultCode, args);
                else
                    cb.invoke(resultCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves a Promise exactly when its dialog is dismissed, with whatever setResult stored
     * beforehand; a dialog closed by cancel, back or outside touch therefore resolves with null.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {
        private Object mResult = null;
        private Promise mPromise;

        public DismissListener(Promise promise) {
            mPromise = promise;
        }

        public void setResult(Object result) {
            mResult = result;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mPromise.resolve(mResult);
        }
    }
    
    private static ReactContext g_reactContext;

    /**
     * Returns null until a module instance has been constructed.
     */
    public static ReactContext reactContext()
    {
        return g_reactContext;
    }
    
    private static RNViewHost g_viewManager;
    /**
     * Safe to call more than once: the Handler, the picker message handlers and the variable map
     * are created only on the first call, while the view host and the device and version variables
     * are refreshed every time. With a null context, deviceid is read back from the map, and the
     * package lookup is skipped.
     */
    public static void init( Context context, RNViewHost manager )
    {
        g_viewManager = manager;
        if( g_messageHandler == null )
        {
            g_messageHandler = new Handler();
            RNItemPicker.initMessageHandler();
            RNImagePicker.initMessageHandler();
            RNDateTimePicker.initMessageHandler();
        }
        
        if( g_rctVars == null )
        {
            g_rctVars = new HashMap<>();
        }
        
        String clientUid = getClientUniqueId(context);
        updateVar("deviceid", clientUid);

        if( context != null )
        {
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                updateVar("appver",pInfo.versionName);
                updateVar("vercode",String.valueOf(pInfo.versionCode));
            }
            catch( PackageManager.NameNotFoundException e )
            {
                android.util.Log.w(LOG_TAG, e.toString());
            }
        }
    }
    
    @Override
    public String getName()
    {
        return LOG_TAG;
    }
    
    /**
     * Exposes the key-click sound id to JS so it can be passed straight to playSoundEffect.
     */
    @Override
    public Map<String, Object> getConstants() 
    {
        Map<String, Object> constants = new HashMap<>();
        constants.put("SOUND_CLICK", android.media.AudioManager.FX_KEY_CLICK);
        return constants;
    }
    
    public static String getVar( String name )
    {
        return g_rctVars.get(name);
    }
    
    /**
     * A null value is ignored entirely. The map is updated even when no JS instance is active, so
     * a value set early is not lost; requestVars can resend the whole map later.
     */
    public static void updateVar( String name, String value )
    {
        if( value != null )
        {
            g_rctVars.put(name, value);
            ReactContext reactContext = g_reactContext;
            if( reactContext != null && reactContext.hasActiveCatalystInstance() )
            {
                WritableMap body = new WritableNativeMap();
                body.putString("name", name);
                body.putString("value", value);
                reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNAppUtilsUpdateVar", body);
            }
        }
    }

    /**
     * Same rule as updateVar but for a batch: the event carries only the entries passed in, not
     * the full map, and a null map does nothing.
     */
    public static void updateVars( Map<String, String> vars )
    {
        if( vars != null ) {
            g_rctVars.putAll(vars);
            ReactContext reactContext = g_reactContext;
            if( reactContext != null && reactContext.hasActiveCatalystInstance() ) {
                WritableMap body = new WritableNativeMap();
                for (Map.Entry<String, String> entry : vars.entrySet()) {
                    body.putString(entry.getKey(), entry.getValue());
                }
                reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNAppUtilsUpdateVars", body);
            }
        }
    }
    
    /**
     * Dropped silently when no JS instance is active; nothing is queued for later delivery.
     */
    public static void notifyMessage(int msgid, String content)
    {
        ReactContext reactContext = g_reactContext;
        if( reactContext != null && reactContext.hasActiveCatalystInstance() )
        {
            WritableMap body = new WritableNativeMap();
            body.putInt("msgid", msgid);
            body.putString("content", content);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNBtNotifyMessage", body);
        }
    }
    
    /**
     * Lets JS pull every stored variable at once, e.g. after it subscribes late and missed earlier
     * RNAppUtilsUpdateVar events. Running on g_messageHandler keeps the read of g_rctVars on the
     * same thread as the other posted work.
     */
    @ReactMethod
    public void requestVars()
    {
        g_messageHandler.post(new Runnable() 
        {
            @Override
            public void run() {
                ReactContext reactContext = g_reactContext;
                if( reactContext != null && reactContext.hasActiveCatalystInstance() )
                {
                    RCTNativeAppEventEmitter jsModule = reactContext.getJSModule(RCTNativeAppEventEmitter.class);
                    WritableMap body = new WritableNativeMap();
                    for (Map.Entry<String, String> entry : g_rctVars.entrySet())
                    {
                        body.putString(entry.getKey(), entry.getValue());
                    }
                    jsModule.emit("RNAppUtilsUpdateVars", body);
                }
            }
        });
        
    }
    
    /**
     * If there is no current activity when the Runnable runs, the request is skipped and cb is
     * never invoked.
     */
    @ReactMethod
    public void requestPermissions(final ReadableArray permissions, final Callback cb)
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNActivity activity = RNActivity.currentActivity();
                if(activity != null) {
                    final int size = permissions.size();
                    String[] perms = new String[size];
                    for ( int i = 0; i < size; i++)
                        perms[i] = permissions.getString(i);
                    activity.requestPermissions(perms, new RNPermissionCallback(cb));
                }
            }
        });
    }

    /**
     * Hands off to the view host through PresentView; nothing is presented if init never set a
     * view host.
     */
    @ReactMethod
    public void presentView(String name, ReadableMap props, boolean nowait, Callback cb )
    {
        PresentView runnable = new PresentView( name, props, nowait, cb, false, 0 );
        g_messageHandler.post(runnable);
    }

    /**
     * Reuses PresentView with the replace flag set and nowait forced to false, so the view at the
     * given index is swapped instead of a new one being pushed.
     */
    @ReactMethod
    public void replaceView(int index, String name, ReadableMap props, Callback cb )
    {
        PresentView runnable = new PresentView( name, props, false, cb, true, index );
        g_messageHandler.post(runnable);
    }
    
    /**
     * Finishes the current activity with the result code and data, then invokes cb with no
     * arguments on the handler thread.
     */
    @ReactMethod
    public void finishReactView(final int resultCode, final ReadableMap data, final Callback cb )
    {
        g_messageHandler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                RNActivity.finishCurrentActivity(resultCode, data);
                cb.invoke();
            }
        });
    }
    
    @ReactMethod
    public void popupView(String moduleName, int width, int height, String animationType, ReadableMap props, Callback cb)
    {
        PopupView runnable = new PopupView( moduleName, width, height, animationType, props, cb );
        g_messageHandler.post(runnable);
    }

    /**
     * cb is invoked even when no popup is showing, so JS always gets an answer; the popup's own
     * result goes to the callback given to popupView.
     */
    @ReactMethod
    public void finishPopupView(final int resultCode, final ReadableMap data, final Callback cb )
    {
        g_messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if( g_currentPopupView != null )
                {
                    g_currentPopupView.finishView(resultCode, data);
                    g_currentPopupView = null;
                }
                cb.invoke();
            }
        });
    }
    
    @ReactMethod
    public void playSoundEffect( int soundid )
    {
        PlaySound runnable = new PlaySound(soundid);
        g_messageHandler.post(runnable);
    }
    
    /**
     * Opening is delegated to ShowWait, which keeps at most one wait dialog open at a time.
     */
    @ReactMethod
    public void showWaitAnimate( String label )
    {
        ShowWait runnable = new ShowWait(label);
        g_messageHandler.post(runnable);
    }
    
    /**
     * Clearing the field after dismiss lets the next showWaitAnimate open a new dialog; if nothing
     * is showing this does nothing.
     */
    @ReactMethod
    public void hideWaitAnimate()
    {
        g_messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if( g_currentWaitDialog != null )
                {
                    g_currentWaitDialog.dismiss();
                    g_currentWaitDialog = null;
                }
            }
        });
    }
    
    /**
     * With a context the id comes from the system ANDROID_ID setting; without one it falls back to
     * the value init stored, which is null before init.
     */
    public static String getClientUniqueId(Context context)
    {
        if( context != null )
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else
        {
            return g_rctVars.get("deviceid");
        }
    }

    /**
     * Returns an empty string when the package lookup fails, and the stored appver variable when
     * no context is given.
     */
    public static String getApplicationVer(Context context)
    {
        if( context != null )
        {
            String s = "";
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                s = pInfo.versionName;
            }
            catch( PackageManager.NameNotFoundException e )
            {
                Log.w(LOG_TAG, e.toString());
            }
            return s;
        }
        else
        {
            return g_rctVars.get("appver");
        }
    }

    public static int softInputMode()
    {
        return g_softInputMode;
    }

    /**
     * Any non-zero mode selects ADJUST_RESIZE and zero selects ADJUST_NOTHING; the choice is
     * stored before applying, so activities opened later can read it through softInputMode even if
     * no activity is current now.
     */
    @ReactMethod
    public void setSoftInputMode(int mode) {
        final int fmode = mode;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( fmode != 0 )
                    g_softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                else
                    g_softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                RNActivity activity = RNActivity.currentActivity();
                if ( activity != null)
                {
                    activity.getWindow().setSoftInputMode(g_softInputMode);
                }
            }
        });
    }

    /**
     * Computed once when the class loads: true only on Ice Cream Sandwich or later and when the
     * device model is not one of the four listed names.
     */
    static final boolean hasNavBar;
    static
    {
        HashSet<String> devicesWithoutNavBar = new HashSet<String>();
        devicesWithoutNavBar.add("HTC One V");
        devicesWithoutNavBar.add("HTC One S");
        devicesWithoutNavBar.add("HTC One X");
        devicesWithoutNavBar.add("HTC One XL");

        hasNavBar = AndroidUtil.isICSOrLater() && !devicesWithoutNavBar.contains(Build.MODEL);
    }

    public static boolean hasNavBar() { return hasNavBar; }

    public static boolean hasCombBar() { return false; }

    /**
     * Builds one system UI visibility value from the flags and applies it to the current
     * activity's decor view. Example with dim and hidenav true on KitKat or later with a nav bar:
     * visibility gets LAYOUT_FULLSCREEN, LAYOUT_STABLE, IMMERSIVE and FULLSCREEN, and the navbar
     * flags LAYOUT_HIDE_NAVIGATION, STATUS_BAR_HIDDEN and HIDE_NAVIGATION are merged in.
     */
    @ReactMethod
    public void dimStatusBar(final boolean dim, final boolean hidenav)
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            private boolean mIsNavMenu = false;
            private boolean mIsLocked = false;

            @Override
            public void run() {
                RNActivity activity = RNActivity.currentActivity();
                if (activity == null || !AndroidUtil.isHoneycombOrLater() || mIsNavMenu)
                    return;

                // Navigation flags are gathered separately and merged only when hasNavBar is true,
                // so devices without a navigation bar never receive them.
                int visibility = 0, navbar = 0;
                if (AndroidUtil.isJellyBeanOrLater()) {
                    visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
                if (!dim && !mIsLocked) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (AndroidUtil.isICSOrLater())
                        visibility |= View.SYSTEM_UI_FLAG_VISIBLE;
                    else
                        visibility |= View.STATUS_BAR_VISIBLE;
                }
                else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (AndroidUtil.isICSOrLater())
                        navbar |= View.STATUS_BAR_HIDDEN;
                    else
                        visibility |= View.STATUS_BAR_HIDDEN;

                    if (!hasCombBar()) {
                        if (hidenav)
                            navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        if (AndroidUtil.isKitKatOrLater())
                            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                        if (AndroidUtil.isJellyBeanOrLater())
                            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    }
                }
                if (hasNavBar())
                    visibility |= navbar;
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
            }
        });
    }
    
    /**
     * Resolves the promise with the entered text when the positive button is pressed, and with
     * null when the dialog is cancelled, since DismissListener resolves on every dismiss.
     */
    @ReactMethod
    public void showInputDialog( String label, String text, final Promise promise )
    {
        final String flabel = label;
        final String ftext = text;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RNActivity activity = RNActivity.currentActivity();

                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View promptView = layoutInflater.inflate(R.layout.input_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setView(promptView);

                final TextView textView = (TextView) promptView.findViewById(R.id.textView);
                if (flabel != null)
                    textView.setText(flabel);
                final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
                if (ftext != null)
                    editText.setText(ftext);

                // setup a dialog window
                final DismissListener listener = new DismissListener(promise);
                // The positive button only records the text; the AlertDialog then dismisses
                // itself, which triggers the listener that resolves the promise.
                alertDialogBuilder.setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to result
                                // edit text
                                listener.setResult(editText.getText().toString());
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                final AlertDialog alert = alertDialogBuilder.create();
                alert.setOnDismissListener(listener);
                // Focusing the field and toggling the soft keyboard on show brings the keyboard up
                // without the user tapping the field.
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                // show it
                alert.show();
            }
        });
    }

    /**
     * Measures with a throwaway TextView at the given pixel font size, limited to width but
     * unlimited in height, and returns the wrapped height and the height of a short single-line
     * sample.
     */
    @ReactMethod
    public void measureText( String text, int fontSize, int width, Callback heightCallback )
    {
        final String ftext = text;
        final int fws = fontSize;
        final int fwidth = width;
        final Callback fcb = heightCallback;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(getReactApplicationContext());
                textView.setText(ftext);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fws);
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(fwidth, MeasureSpec.AT_MOST);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                textView.measure(widthMeasureSpec, heightMeasureSpec);
                int textHeight = textView.getMeasuredHeight();
                int heightSingleLine = textHeight;
                // The sample uses only the first two characters so it fits on one line; for text
                // of two characters or fewer the full height is reused, and both values match.
                if( ftext.length() > 2 ) {
                    TextView textSingleLine = new TextView(getReactApplicationContext());
                    textSingleLine.setText(ftext.substring(0, 2));
                    textSingleLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, fws);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(fwidth, MeasureSpec.AT_MOST);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    textSingleLine.measure(widthMeasureSpec, heightMeasureSpec);
                    heightSingleLine = textSingleLine.getMeasuredHeight();
                }
                // Example: a long text that wraps might report 120 and 40, giving the caller both
                // the total height and a one-line height to compare against.
                fcb.invoke(textHeight, heightSingleLine);
            }
        });
    }

    /**
     * An empty or null list shows a toast and opens nothing; otherwise the viewer activity gets
     * every path plus the starting index.
     */
    @ReactMethod
    public void showImage(final ReadableArray urls, final int index)
    {
        if (urls == null || urls.size() == 0) {
            Toast.makeText(getCurrentActivity(), "无法获取图片", Toast.LENGTH_SHORT).show();
        }
        else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] imagePaths = new String[urls.size()];
                    for (int i = 0; i < urls.size(); i ++) {
                        String url = urls.getString(i);
                        if (url.startsWith("file://"))
                            url = url.substring(7);
                        imagePaths[i] = url;
                    }
                    try {
                        Intent intent = new Intent(getCurrentActivity(), CheckImageActivity.class);
                        intent.putExtra("imageUrls", imagePaths);
                        intent.putExtra("index", index);
                        getCurrentActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the URL with ACTION_VIEW through whatever app handles it; does nothing when there is
     * no current activity.
     */
    @ReactMethod
    public void openBrowser(final String url)
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if( activity != null ) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Each button is hidden, with its space kept, when its text is null; otherwise clicking it
     * invokes its callback and then dismisses the dialog. The title view is filled and made
     * visible only for a non-empty title.
     */
    @ReactMethod
    public void showAlert(final String title, final String message, final String oktext, final String canceltext, final Callback okcb, final Callback cancelcb)
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(getCurrentActivity(), R.style.dialog);
                dialog.setContentView(R.layout.universal_dialog);

                if (title != null && !title.equals("")) {
                    TextView text = (TextView) dialog.findViewById(R.id.dialog_title);
                    text.setText(title);
                    text.setVisibility(View.VISIBLE);
                }

                TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
                text.setText(message);

                TextView positiveButton = (TextView) dialog.findViewById(R.id.positive_button);
                if (oktext == null) {
                    positiveButton.setVisibility(View.INVISIBLE);
                } else {
                    positiveButton.setText(oktext);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            okcb.invoke();
                            dialog.dismiss();
                        }
                    });
                }

                TextView negativeButton = (TextView) dialog.findViewById(R.id.negative_button);
                if (canceltext == null) {
                    negativeButton.setVisibility(View.INVISIBLE);
                } else {
                    negativeButton.setText(canceltext);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelcb.invoke();
                            dialog.dismiss();
                        }
                    });
                }

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                DisplayMetrics d = g_reactContext.getResources().getDisplayMetrics(); // 获取屏幕宽、高
                // Width is set to the full screen width in pixels, leaving the margin fraction to
                // supply the side gaps.
                p.width = d.widthPixels;
                p.horizontalMargin = 0.1f; // a fraction of the width
                dialogWindow.setAttributes(p); // 设置生效

                dialog.show();
            }
        });
    }

    /**
     * Sends the notification's extra string to JS; dropped when no JS instance is active.
     */
    public static void dispatchOpenNotify( String extra )
    {
        ReactContext reactContext = g_reactContext;
        if( reactContext != null && reactContext.hasActiveCatalystInstance() )
        {
            WritableMap body = new WritableNativeMap();
            body.putString("extra", extra);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNAppUtilsOpenNotify", body);
        }
    }

    /**
     * Reports the name of a touched view to JS under the view key.
     */
    public static void dispatchTouchView( String name )
    {
        ReactContext reactContext = g_reactContext;
        if( reactContext != null && reactContext.hasActiveCatalystInstance() ) {
            WritableMap body = new WritableNativeMap();
            body.putString("view", name);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNAppUtilsTouchView", body);
        }
    }

    @ReactMethod
    public void testOpenNotify()
    {
        dispatchOpenNotify("http://www.test.com");
    }

    /**
     * Unlike realHideSoftKeyboard, this also clears focus from the focused view, so editing ends
     * as well as the keyboard closing. Must run on the UI thread, which endEditing ensures.
     */
    public static void realEndEditing()
    {
        RNActivity activity = RNActivity.lastActivity();
        if( activity != null )
        {
            View view = activity.getCurrentFocus();
            if (view != null)
            {
                view.clearFocus();
                InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly; nothing happens when no
     * view has focus.
     */
    public static void realShowSoftKeyboard()
    {
        RNActivity activity = RNActivity.lastActivity();
        if( activity != null )
        {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputmanger.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Hides the keyboard but leaves focus where it is.
     */
    public static void realHideSoftKeyboard()
    {
        RNActivity activity = RNActivity.lastActivity();
        if( activity != null )
        {
            View view = activity.getCurrentFocus();
            if (view != null)
            {
                InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The three keyboard methods below only move their static helpers onto the UI thread, since
     * focus and IME calls touch views.
     */
    @ReactMethod
    public void endEditing() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realEndEditing();
            }
        });
    }

    @ReactMethod
    public void showSoftKeyboard()
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realShowSoftKeyboard();
            }
        });
    }

    @ReactMethod
    public void hideSoftKeyboard()
    {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realHideSoftKeyboard();
            }
        });
    }

    /**
     * Nothing is fetched when there is no current activity. The callback receives the saved file
     * path only on success; failures show a toast and never invoke it, and a null decoded bitmap
     * does neither.
     */
    @ReactMethod
    public void saveImage(String url, final Callback m_callback) {
        if(getCurrentActivity() == null) return;
        final String path = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The fetch starts on a new thread, and results arrive on the shared pool of two
                // background-priority threads, so saveBitmapToFile runs off the main thread.
                final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(Uri.parse(path)), getCurrentActivity());
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            saveBitmapToFile(bitmap, m_callback);
                        }
                    }
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        showSaveFailed();
                    }
                }, g_saveExecutor);
            }
        }).start();
    }

    /**
     * Writes a JPEG at quality 100 into getLocalDir, named by a 14-digit year-to-second timestamp,
     * so two saves within the same second share one file name. The media scanner broadcast makes
     * the file visible to gallery apps before the path is handed to the callback.
     */
    public void saveBitmapToFile(Bitmap mBitmap, Callback m_callback) {
        String dir = getLocalDir();
        Calendar now = new GregorianCalendar();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = simpleDate.format(now.getTime());
        try {
            File file = new File(dir, fileName + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            Uri uri = Uri.fromFile(file);
            g_reactContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            m_callback.invoke(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            showSaveFailed();
        }
    }

    /** Results arrive on executor threads without a Looper, so the toast goes to the UI thread. */
    private void showSaveFailed() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the external storage directory when it is mounted and /sdcard otherwise, then appends a
     * fixed subfolder with a trailing slash. If the folder cannot be created, the bare /sdcard
     * root is returned instead.
     */
    public static String getLocalDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String dir = "/sdcard";
        if (sdCardExist) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            dir = sdCardDir.getPath();
        }
        try {
            String filePath = "/bangtour/Image/";
            dir += filePath;
            File file = new File(dir);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    dir = "/sdcard";
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            dir = "/sdcard";
        }
        return dir;
    }

    /**
     * Turns the platform's permission result into two parallel JS arrays, e.g. two permissions
     * with results PERMISSION_GRANTED and PERMISSION_DENIED become their names plus [true, false].
     */
    class RNPermissionCallback implements RNActivity.PermissionCallback {
        private Callback mCallback;
        RNPermissionCallback( Callback cb ) {
            mCallback = cb;
        }

        @Override
        public void onPermissionResult(String[] permissions, int[] grantResults) {
            WritableArray perms = Arguments.createArray();
            WritableArray result = Arguments.createArray();
            final int count = permissions.length;
            for ( int i = 0; i < count; i++)
            {
                perms.pushString(permissions[i]);
                if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
                {
                    result.pushBoolean(true);
                }
                else
                {
                    result.pushBoolean(false);
                }
            }
            // The callback is cleared after use, so a second delivery of results can never invoke
            // it twice.
            if( mCallback != null )
            {
                mCallback.invoke(perms, result);
                mCallback = null;
            }
        }
    };
    
    /**
     * Carries one present or replace request onto the handler thread; the props are converted to a
     * Bundle only when run, and the view host's return value does not change anything here.
     */
    public static class PresentView implements Runnable 
    {
        private String m_name; 
        private ReadableMap m_props;
        private Callback m_callback;
        private boolean m_replace;
        private int m_replaceIndex;
        private boolean m_nowait;

        public PresentView(String name, ReadableMap props, boolean nowait, Callback cb, boolean replace, int replaceIndex) 
        {
            m_name = name;
            m_props = props;
            m_callback = cb;
            m_replaceIndex = replaceIndex;
            m_nowait = nowait;
            m_replace = replace;
        }

        @Override
        public void run() 
        {
            if( g_viewManager != null )
            {
                if( g_viewManager.presentNativeView(m_name, Arguments.toBundle(m_props), m_callback, m_nowait, m_replace, m_replaceIndex) )
                {
                }
            }
        }
    }
    
    /**
     * Shows a React component in a Dialog sized in dp, and reports a result code and optional data
     * to the callback once, when the dialog is dismissed. finishPopupView stores the result
     * through finishView before dismissing, so onDismiss can forward it.
     */
    public static class PopupView implements Runnable
    {
        private String m_moduleName;
        private int m_width;
        private int m_height;
        private String m_animationType;
        private ReadableMap m_props;
        private Callback m_callback;
        private int m_resultCode = 0;
        private ReadableMap m_resultData = null;
        private DialogInterface m_dialog;

        public PopupView(String moduleName, int width, int height, String animationType, ReadableMap props, Callback cb)
        {
            m_moduleName = moduleName;
            m_width = width;
            m_height = height;
            m_animationType = animationType;
            m_props = props;
            m_callback = cb;
        }

        /**
         * A slide animation pins the dialog to the bottom with a white background and no padding;
         * any other type centres it. Width and height are converted from dp to pixels, e.g. 300 dp
         * becomes 900 px at density 3.
         */
        @Override
        public void run() 
        {
            RNActivity activity = RNActivity.lastActivity();
            // Every popup gets its own root view running the named module with the given props
            // through the shared instance manager.
            ReactRootView rootView = new ReactRootView(activity);
            rootView.startReactApplication(RNActivity.instanceManager(), m_moduleName, Arguments.toBundle(m_props));
            
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);

            Window dialogWindow = dialog.getWindow();
            if( m_animationType.compareTo("slide") == 0 )
            {
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setWindowAnimations(R.style.dialog_slider);

                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                dialogWindow.setBackgroundDrawableResource(android.R.color.white);
            }
            else
            {
                dialogWindow.setGravity(Gravity.CENTER);
            }
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = (int)PixelUtil.toPixelFromDIP(m_width);
            lp.height = (int)PixelUtil.toPixelFromDIP(m_height);
            dialogWindow.setAttributes(lp);

            // Registration as the current popup happens only once the dialog is on screen, which
            // is when finishPopupView can start finding it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    g_currentPopupView = PopupView.this;
                    m_dialog = dialog;
                }
            });

            // Acting only when the dismissed dialog is the one recorded in onShow keeps a dialog
            // that never showed from firing the callback; the callback and result are cleared so
            // it fires at most once.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dialog ) {
                    if( m_dialog == dialog )
                    {
                        if( m_callback != null )
                        {
                            if( m_resultData != null )
                            {
                                // Round-tripping through a Bundle gives the callback a freshly
                                // built map instead of the one received from JS; without data only
                                // the code, default 0, is sent.
                                Bundle bundle = Arguments.toBundle(m_resultData);
                                m_callback.invoke(m_resultCode, Arguments.fromBundle(bundle));
                            }
                            else
                            {
                                m_callback.invoke(m_resultCode);
                            }
                            m_callback = null;
                            m_resultCode = 0;
                            m_resultData = null;
                        }
                        m_dialog = null;
                        g_currentPopupView = null;
                    }
                }               
            });

            dialog.show();
        }
        
        /**
         * Ignored when the dialog is not showing; otherwise the stored result is what the dismiss
         * listener forwards.
         */
        void finishView(int resultCode, ReadableMap data)
        {
            if( m_dialog != null )
            {
                m_resultCode = resultCode;
                m_resultData = data;
                m_dialog.dismiss();
            }
        }
    }
    
    /**
     * Plays one system sound effect through the shared AudioManager on the handler thread; ids
     * come from the constants exported in getConstants.
     */
    public static class PlaySound implements Runnable 
    {
        private int m_soundid;

        public PlaySound(int soundid) 
        {
            m_soundid = soundid;
        }

        @Override
        public void run() 
        {
            g_audioManager.playSoundEffect(m_soundid);
        }
    }

    /**
     * Opens a non-cancelable wait dialog on the current activity unless one is already open, in
     * which case it only logs a warning; with no current activity nothing opens.
     */
    public static class ShowWait implements Runnable {
        private String mLabel;
        public ShowWait(String label) {
            mLabel = label;
        }


        @Override
        public void run() {
            if( g_currentWaitDialog != null )
            {
                Log.w(LOG_TAG, "there is pending wait dialog");
            }
            else
            {
                RNActivity activity = RNActivity.currentActivity();
                if( activity != null )
                {
                    g_currentWaitDialog = CustomProgress.show(activity, mLabel, false, null);
                }
            }
        }
    };
};
