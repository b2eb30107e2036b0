/*
 * A single-method callback that receives a Platform and the ShareParams object meant for it.
 */
package com.lantevex.www.rnsharepay.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 开放给SDK外部的回调 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
