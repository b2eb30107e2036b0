/*
 * Hosts a React Native root view in a FragmentActivity, with every instance sharing one
 * ReactInstanceManager held in a static field. Static state keeps each live instance in creation
 * order, the currently resumed one, and a root view prepared ahead of time that the next onCreate
 * adopts instead of starting a new React application. Lifecycle callbacks forward resume, pause,
 * back presses and activity results to the shared manager, and send appear and disappear events to
 * JavaScript carrying the root view's module name. Subclasses supply the component name, packages
 * and developer-support flag, and can request runtime permissions through a callback.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/*
	RN Activity
 */

public abstract class RNActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {
	/**
	 * Request code passed to ActivityCompat.requestPermissions and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CODE_RN_PERMISSIONS = 12;
	/**
	 * Values sent as the "state" field of RNAppUtilsViewState events: onPause sends 0, onResume
	 * sends 1.
	 */
	public static final int BT_RNVIEW_STATE_DID_DISAPPEAR = 0;
	public static final int BT_RNVIEW_STATE_DID_APPEAR = 1;
	/**
	 * Request code that onActivityResult routes to RNMultiImagePicker.
	 */
	public static final int BT_MULTII_IMAGE_PICKER = 2;
	/**
	 * Live instances in creation order, created lazily by the first onCreate; onCreate appends,
	 * and onDestroy and finishCurrentActivity remove.
	 */
	private static ArrayList<RNActivity> g_reactActivity;
	private static ReactInstanceManager g_instanceManager;

	/**
	 * This instance's handle on the shared manager; it stays null on the no-React path, so resume,
	 * pause, back and result forwarding are then skipped.
	 */
	private ReactInstanceManager mReactInstanceManager;
	/**
	 * Used as the initial lifecycle state only when this activity is the one that builds the
	 * shared manager.
	 */
	private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;

	/**
	 * Set in onResume and cleared by clearCurrentActivity, so it is null between a pause and the
	 * next resume.
	 */
	private static RNActivity g_currentActivity;
	/**
	 * A prepared root view waiting to be adopted; onCreate takes it and sets the field back to
	 * null, so only one activity gets it.
	 */
	private static ReactRootView g_rootView;
	private RNRootView mReactRootView;
	/**
	 * Set by a first R key release and reset after 200 ms; a second R release inside that window
	 * reloads the JS.
	 */
	private boolean mDoRefresh = false;
	/**
	 * onCreate reads this flag, so a subclass must call setNoReactView before super.onCreate for
	 * it to take effect.
	 */
	private boolean mNoReactView = false;

	/**
	 * Does nothing when no activity is resumed. The map becomes a Bundle under the "data" extra;
	 * the activity is removed from the list here at once, so its later onDestroy finds it missing
	 * and only logs.
	 */
	public static void finishCurrentActivity(int resultCode, ReadableMap rvmap) {
		if (g_currentActivity != null) {
			Intent intent = new Intent();
			if (rvmap != null) {
				Bundle bundle = Arguments.toBundle(rvmap);
				intent.putExtra("data", bundle);
			}
			g_currentActivity.setResult(resultCode, intent);
			g_currentActivity.finish();
			if (g_reactActivity != null) {
				g_reactActivity.remove(g_currentActivity);
			}
		}
	}
	/**
	 * The event is dropped silently unless the React context has an active catalyst instance.
	 */
	public static void dispatchViewState(String module_name, int viewstate) {
		ReactContext reactContext = RNAppUtils.reactContext();
		if (reactContext!=null && reactContext.hasActiveCatalystInstance()) {
			WritableMap params = new WritableNativeMap();
			params.putString("name", module_name);
			params.putInt("state", viewstate);
			reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNAppUtilsViewState", params);
		}

	}
	/**
	 * Compared by identity so an older activity cannot clear a newer one: when B finishes, A
	 * resumes before B.onDestroy runs, and this guard keeps A as current.
	 */
	private void clearCurrentActivity() {
		if (this.equals(g_currentActivity)) {
			g_currentActivity = null;
		}
	}

	/**
	 * Returns the most recently created live instance, or null when there are none.
	 */
	public static RNActivity lastActivity() {
		return (g_reactActivity!=null && g_reactActivity.size()>0) ? g_reactActivity.get(g_reactActivity.size()-1) : null;
	}
	/**
	 * A negative index counts from the end: with three instances, -1 becomes 2 and -2 becomes 1;
	 * anything still outside 0..size-1 returns null.
	 */
	public static RNActivity reactActivity(int index) {
		int nAct = (g_reactActivity!=null) ? g_reactActivity.size() : 0;
		if (index<0) {
			index = index + nAct;
		}
		return ((g_reactActivity!=null) && index>=0 && index<nAct) ? g_reactActivity.get(index) : null;
	}

	public static RNActivity currentActivity() {
		return g_currentActivity;
	}

	/**
	 * Builds the shared manager on the first call only; later calls are ignored whatever packages
	 * or useDeveloperSupport they pass. It starts RESUMED and loads the bundled asset.
	 */
	public static void initInstanceManager(Application app, List<ReactPackage> packages, boolean useDeveloperSupport) {
		if (g_instanceManager==null) {
			ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
					.setApplication(app)
					.setJSMainModuleName("index.android")
					.setUseDeveloperSupport(useDeveloperSupport)
					.setInitialLifecycleState(LifecycleState.RESUMED);
			for (ReactPackage reactpack : packages) {
				builder.addPackage(reactpack);
			}
			String file_name = null;
			if (file_name != null) {
				builder.setJSBundleFile(file_name);
			} else {
				builder.setBundleAssetName("index.android.bundle");
			}
			g_instanceManager = builder.build();
		}
	}
	/**
	 * Null until initInstanceManager or the first createReactInstanceManager has run.
	 */
	public static ReactInstanceManager instanceManager() {
		return g_instanceManager;
	}
	protected void setNoReactView(boolean bset) {
		mNoReactView = bset;
	}
	@Nullable
	protected String getBundleAssetName() {
		return "index.android.bundle";
	}

	@Nullable
	protected String getJSBundleFile() {
		return null;
	}

	@Nullable
	protected Bundle getLaunchOptions() {
		return null;
	}

	protected String getJSMainModuleName() {
		return "index.android";
	}

	protected abstract String getMainComponentName() ;

	protected abstract boolean getUseDeveloperSupport() ;

	protected abstract List<ReactPackage> getPackages() ;

	/**
	 * Only the activity that builds the shared manager has its overrides (packages, bundle file,
	 * developer support) used; every later call returns the existing manager and ignores them.
	 */
	protected ReactInstanceManager createReactInstanceManager() {
		ReactInstanceManager instanceManager;
		if (g_instanceManager!=null) {
			instanceManager = g_instanceManager;
		} else {
			ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
					.setApplication(getApplication())
					.setJSMainModuleName(getJSMainModuleName())
					.setUseDeveloperSupport(getUseDeveloperSupport())
					.setInitialLifecycleState(mLifecycleState);
			for (ReactPackage reactpack : getPackages()) {
				builder.addPackage(reactpack);
			}
			String file_name = getJSBundleFile();
			if (file_name != null) {
				builder.setJSBundleFile(file_name);
			} else {
				builder.setBundleAssetName(getBundleAssetName());
			}
			g_instanceManager = builder.build();
			instanceManager = g_instanceManager;
		}
		return instanceManager;
	}

	/**
	 * Must return an RNRootView, because onCreate and setContentView cast the root view to that
	 * type.
	 */
	protected ReactRootView createRootView() {
		return new RNRootView(this, getMainComponentName());
	}

	public RNRootView rootView() { return mReactRootView;  }

    /**
     * Hands over an already started view for the next onCreate to adopt; onCreate casts it to
     * RNRootView.
     */
    public static void setRootView(ReactRootView rootView) {
		g_rootView = rootView;
    }
	interface IKeyBoardVisibleListener {
		void onSoftKeyBoardVisible(boolean visible, int windowBottom);
	}
	/**
	 * Last mode applied to the window; onResume re-reads RNAppUtils.softInputMode and reapplies
	 * only when it differs.
	 */
	private int m_softInputMode = 0;
	boolean isVisiableForLast = false;
	/**
	 * Calls the listener only when visibility flips. Example: decor height 2000 and visible height
	 * 1400 give 0.7, below 0.8, so visible is true and 600 is passed as windowBottom.
	 */
	public void addOnSoftKeyBoardVisibleListener(final Activity activity, final IKeyBoardVisibleListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int visibleHeight = rect.bottom - rect.top;
				int decorHeight = decorView.getHeight();
				int keyboardHeight = decorHeight - visibleHeight;
				// The keyboard counts as shown when less than 80% of the window stays visible
				boolean visible = (double) visibleHeight / decorHeight < 0.8;
				if (visible != isVisiableForLast) {
					listener.onSoftKeyBoardVisible(visible, keyboardHeight);
				}
				isVisiableForLast = visible;
			}
		});
	}
	@Override
	public void setContentView(View view) {
		// Any view set here is cast to RNRootView unless the no-React flag is set, so a different
		// view type would throw ClassCastException.
		if (!mNoReactView) mReactRootView = (RNRootView)view;
		super.setContentView(view);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (g_reactActivity==null) {
			g_reactActivity = new ArrayList<>();
		}
		// Removing before adding moves this instance to the end and keeps the list free of
		// duplicates.
		g_reactActivity.remove(this);
		g_reactActivity.add(this);
		if (mNoReactView) {
			// The shared manager is still created on this path so later React activities find it
			// ready, but this activity keeps no reference to it.
			createReactInstanceManager();
			return;
		}
		// Volume keys then adjust the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		m_softInputMode = RNAppUtils.softInputMode();
		getWindow().setSoftInputMode(m_softInputMode);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getUseDeveloperSupport()	&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Get permission to show redbox in dev builds.
			if (!Settings.canDrawOverlays(this)) {
				Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				startActivity(serviceIntent);
				FLog.w("React", REDBOX_PERMISSION_MESSAGE);
				Toast.makeText(this, REDBOX_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
			}
		}
		mReactInstanceManager = createReactInstanceManager();
		// The field is only assigned below. A prepared view is already running and just gets this
		// activity as its context.
		ReactRootView rootView = g_rootView;
		g_rootView = null;
		if (rootView!=null) {
			((RNRootView)rootView).setContext(this);
		} else {
			rootView = createRootView();
			// A fresh view starts the main component on the shared manager with the subclass's
			// launch options.
			rootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getLaunchOptions());
		}
		this.mReactRootView = (RNRootView)rootView;
		setContentView(rootView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		g_currentActivity = this;
		mLifecycleState = LifecycleState.RESUMED;
		if (mReactInstanceManager != null) {
			// Passing this as the back handler lets React call invokeDefaultOnBackPressed when JS
			// does not consume a back press.
			mReactInstanceManager.onHostResume(this, this);
		}
		int mode = RNAppUtils.softInputMode();
		if (m_softInputMode != mode) {
			m_softInputMode = mode;
			getWindow().setSoftInputMode(m_softInputMode);
		}
		if (mReactRootView!=null) {
			String module_name = mReactRootView.getRNModuleName();
			RNActivity.dispatchViewState(module_name, RNActivity.BT_RNVIEW_STATE_DID_APPEAR);
			// Records the resumed screen's module name under "_active_module_" in RNAppUtils.
			RNAppUtils.updateVar("_active_module_", module_name);
		}
	}

	@Override
	protected void onPause() {
		// Done before super.onPause so the current activity is already null while the pause runs.
		clearCurrentActivity();
		super.onPause();
		mLifecycleState = LifecycleState.BEFORE_RESUME;
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostPause();
		}
		if (mReactRootView!=null) {
			String module_name = mReactRootView.getRNModuleName();
			RNActivity.dispatchViewState(module_name, RNActivity.BT_RNVIEW_STATE_DID_DISAPPEAR);
		}
	}

	@Override
	protected void onDestroy() {
		clearCurrentActivity();
		if (g_reactActivity!=null) {
			// False when finishCurrentActivity has already removed this instance.
			boolean res = g_reactActivity.remove(this);
			if (!res) {
				Log.d("RNActivity", "RNActivity not in list");
			}
		}
		// The shared manager outlives this activity, so its React application is stopped here.
		if (mReactRootView != null) {
			mReactRootView.unmountReactApplication();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker and crop results are consumed by their own handlers; only other codes reach
		// RNAppUtils and the manager, and only while this activity holds the manager.
		if (requestCode==101) {
			RNImagePicker.onPickResult(this, resultCode, data);
		} else if (requestCode==RNImagePicker.REQUEST_CODE_CROP) {
			RNImagePicker.onCropResult(this, resultCode, data);
		} else if (requestCode==RNActivity.BT_MULTII_IMAGE_PICKER) {
			RNMultiImagePicker.onMultiPickerResult(this, requestCode, resultCode, data);
		} else if (mReactInstanceManager != null) {
			RNAppUtils.onActivityResult(requestCode, resultCode, data);
			mReactInstanceManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Developer keys work only while dev support is on: Menu opens the dev options dialog, and
		// two R releases within 200 ms reload the JS, unless an EditText has focus.
		if (mReactInstanceManager != null
			&& mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				mReactInstanceManager.showDevOptionsDialog();
				return true;
			}if (keyCode==KeyEvent.KEYCODE_R && !(getCurrentFocus() instanceof EditText)) {
				if (mDoRefresh) {
					mReactInstanceManager.getDevSupportManager().handleReloadJS();
					mDoRefresh = false;
				} else {
					mDoRefresh = true;
					(new Handler()).postDelayed(new Runnable() {
						@Override public void run() {
							mDoRefresh = false;
						}}, 200);
				}
			}
		}
		// Reached for every key, including the handled R presses, so the default handling still
		// runs.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back presses go to React first; the default behaviour runs only through
		// invokeDefaultOnBackPressed.
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	public interface PermissionCallback {
		public void onPermissionResult(String[] permissions, int[] grantResults);
	}
	/**
	 * Holds one pending callback; a second request before the result arrives replaces the first.
	 */
	private PermissionCallback mRequestPermissionCB = null;
	/**
	 * When every permission is already granted the callback runs at once with all GRANTED, which
	 * for an empty array means empty results. Otherwise the whole list, granted entries included,
	 * is requested and the answer comes through onRequestPermissionsResult.
	 */
	public void requestPermissions(String[] permissions, PermissionCallback cb) {
		boolean needreq = false;
		int count = permissions.length;
		for (int i = 0; i < count; i++) {
			String perm = permissions[i];
			int res = ContextCompat.checkSelfPermission(this, perm);
			if (res != PackageManager.PERMISSION_GRANTED) {
				needreq = true;
				break;
			}
		}
		if (needreq) {
			mRequestPermissionCB = cb;
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_RN_PERMISSIONS);
		} else {
			int result[] = new int[count];
			for (int i = 0; i < count; i++)
				result[i] = PackageManager.PERMISSION_GRANTED;
			if (cb!=null) {
				cb.onPermissionResult(permissions, result);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The stored callback is used once and then cleared.
			case REQUEST_CODE_RN_PERMISSIONS: {
				if (mRequestPermissionCB != null) {
					mRequestPermissionCB.onPermissionResult(permissions, grantResults);
					mRequestPermissionCB = null;
				}
			}
			break;
  
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Both logged and shown as a toast when a dev build lacks overlay permission.
	 */
	private static final String REDBOX_PERMISSION_MESSAGE =
			"Overlay permissions needs to be granted in order for react native apps to run in dev mode";
}
