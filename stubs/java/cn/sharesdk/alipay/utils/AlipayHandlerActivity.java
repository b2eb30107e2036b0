// Stands in for ShareSDK's AlipayHandlerActivity: the activity the client app calls back into, a plain activity here.
package cn.sharesdk.alipay.utils;

import android.app.Activity;

public class AlipayHandlerActivity extends Activity {
}
