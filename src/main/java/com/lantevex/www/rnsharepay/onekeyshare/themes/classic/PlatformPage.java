package com.lantevex.www.rnsharepay.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import com.lantevex.www.rnsharepay.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

/** The page listing the platforms to share to, one row of cells per adapter item. */
public abstract class PlatformPage {
	protected final OnekeyShareThemeImpl impl;
	private Dialog dialog;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private Integer oldOrientation;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		Context context = impl.getContext();
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		if (activity != null && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			oldOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(orientation);
		}
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		PlatformPageAdapter adapter = newAdapter(impl.visiblePlatforms());
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.addView(adapter.getView(i, null, rows));
		}
		dialog = new Dialog(context);
		dialog.setContentView(rows);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (activity != null && oldOrientation != null) {
					activity.setRequestedOrientation(oldOrientation);
				}
			}
		});
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);

	/** Keeps the screen in landscape while the page shows. */
	protected void requestLandscapeOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	/** Keeps the screen in portrait while the page shows. */
	protected void requestPortraitOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	/** A tap on a cell: close the page and share to its platform. */
	public void onPlatformSelected(Platform platform) {
		dialog.dismiss();
		impl.share(platform);
	}
}
