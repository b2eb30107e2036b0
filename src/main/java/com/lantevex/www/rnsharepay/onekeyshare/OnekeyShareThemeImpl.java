/*
 * Holds the content and settings that OnekeyShare fills in, and carries out the share. show either
 * sends straight to the named platform or opens a PlatformPage for the current orientation. That
 * page's cells come from visiblePlatforms, and its taps call share. share sends a copy of the
 * stored parameters, after the customize callback has had a chance to change that copy for the
 * chosen platform.
 */
package com.lantevex.www.rnsharepay.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.land.PlatformPageLand;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.ArrayList;
import java.util.HashSet;

/** What OnekeyShare was given, and the sharing itself. */
public class OnekeyShareThemeImpl {
	final Platform.ShareParams params = new Platform.ShareParams();
	final HashSet<String> hiddenPlatforms = new HashSet<String>();
	String platform;
	boolean disableSSO;
	PlatformActionListener callback;
	ShareContentCustomizeCallback customizeCallback;
	private Context context;

	void show(Context context) {
		this.context = context;
		if (platform != null) {
			// A null result from this lookup is reported by share to the callback as an error
			// instead of being shared.
			share(ShareSDK.getPlatform(context, platform));
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new PlatformPageLand(this).onCreate();
		} else {
			new PlatformPagePort(this).onCreate();
		}
	}

	public Context getContext() {
		return context;
	}

	/** The platforms not hidden, as the page's cells. */
	public ArrayList<Object> visiblePlatforms() {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (Platform p : ShareSDK.getPlatformList()) {
			if (!hiddenPlatforms.contains(p.getName())) {
				cells.add(p);
			}
		}
		return cells;
	}

	public void share(Platform p) {
		if (p == null) {
			if (callback != null) callback.onError(null, Platform.SHARE, new IllegalArgumentException("unknown platform " + platform));
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		// Copying keeps customizeCallback's edits for one platform out of the stored params that
		// later shares reuse.
		sp.putAll(params);
		if (customizeCallback != null) {
			customizeCallback.onShare(p, sp);
		}
		p.SSOSetting(disableSSO);
		p.setPlatformActionListener(callback);
		p.share(sp);
	}
}
