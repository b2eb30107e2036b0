package com.lantevex.www.rnsharepay.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/** The activity WeChat calls back into after a share or sign-in; ShareSDK's handler does the work. */
public class WXEntryActivity extends WechatHandlerActivity {
}
