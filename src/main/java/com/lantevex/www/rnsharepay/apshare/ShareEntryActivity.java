/*
 * Adds nothing to AlipayHandlerActivity, so it behaves exactly as its superclass does.
 */
package com.lantevex.www.rnsharepay.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
