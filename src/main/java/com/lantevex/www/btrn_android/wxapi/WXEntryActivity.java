/*
 * Reuses the rnsharepay WXEntryActivity unchanged under this app's wxapi package.
 */
package com.lantevex.www.btrn_android.wxapi;

public class WXEntryActivity extends com.lantevex.www.rnsharepay.wxapi.WXEntryActivity {
}
