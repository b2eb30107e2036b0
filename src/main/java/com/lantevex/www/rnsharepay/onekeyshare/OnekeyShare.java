package com.lantevex.www.rnsharepay.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

/** Shares one content: to the platform set with setPlatform, else to the one picked on the platform page. */
public class OnekeyShare {
	private final OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl();

	/** Signs in through the web page rather than the platform's client app. */
	public void disableSSOWhenAuthorize() {
		impl.disableSSO = true;
	}

	public void addHiddenPlatform(String platform) {
		impl.hiddenPlatforms.add(platform);
	}

	public void setPlatform(String platform) {
		impl.platform = platform;
	}

	public void setTitle(String title) {
		impl.params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		impl.params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		impl.params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		impl.params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		impl.params.setUrl(url);
	}

	public void setCallback(PlatformActionListener callback) {
		impl.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		impl.customizeCallback = callback;
	}

	public void show(Context context) {
		impl.show(context);
	}
}
