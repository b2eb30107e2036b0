// Stands in for ShareSDK's WechatHandlerActivity: the activity the client app calls back into, a plain activity here.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
