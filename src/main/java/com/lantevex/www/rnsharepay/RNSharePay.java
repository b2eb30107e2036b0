/*
 * Exposes social login, sharing and payment to React Native JavaScript. ShareSDK handles WeChat,
 * QQ and Weibo, the Alipay SDK handles Alipay login, and BeeCloud handles Alipay, WeChat and
 * PayPal payments. The static initialize must run first: it loads the profile, installs the
 * Handler that completes Alipay authorization, and configures BeeCloud and PayPal. Each bridge
 * method (socialLogin, socialShare, pay) hops onto the UI thread and calls a matching real*
 * method, which finds an activity, starts the SDK flow and answers through the JS callback: 0 for
 * success, 1 for cancel and mostly negative codes for errors. Static fields hold the React context
 * used for events and the single pending Alipay callback.
 */
package com.lantevex.www.rnsharepay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.beecloud.BCCache;
import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.alipay.moments.AlipayMoments;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.AuthTask;
import com.lantevex.www.rnapputils.RNActivity;
import com.lantevex.www.rnsharepay.onekeyshare.OnekeyShare;
import com.lantevex.www.rnsharepay.onekeyshare.ShareContentCustomizeCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.HashMap;
import java.util.Map;

public class RNSharePay extends ReactContextBaseJavaModule
{
    //支付宝相关
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final String PID = "YOUR_ALIPAY_PID";
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    // 商户私钥
	public static final String RSA_PRIVATE = "";
	public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
	
	
	/**
	 * TARGET_ID, PID and APPID all go into the Alipay auth info map; alipayAuthV2 answers -1 if
	 * any of them is empty.
	 */
	public static final String TARGET_ID = "ALIPAY";

    // 微信相关
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    //beecloud相关
    private static final String BEECLOUD_APP_ID = "YOUR_BEECLOUD_APP_ID";
    private static final String BEECLOUD_APP_SECRET = "YOUR_BEECLOUD_APP_SECRET";
    // beecloud 测试用的 SECRET
    private static final String BEECLOUD_TEST_SECRET = "YOUR_BEECLOUD_TEST_SECRET";

	private static final String LOG_TAG = "RNSharePay";
	/**
	 * Kept static so that the static updateLogin can reach the bridge; each constructed module
	 * overwrites it, so the last one wins.
	 */
	private static ReactContext g_reactContext;

	private static ProfileClient g_profileClient = null;   // profile request ( from back end )
	/**
	 * Set by initialize; selects the PayPal sandbox over live and the "env" value sent with every
	 * payment.
	 */
	private static boolean g_isDebug = false;
	/**
	 * Created once and shared by every Alipay auth; the worker thread in alipayAuthV2 posts
	 * results to it.
	 */
	private static Handler g_messageHandler = null;
	/**
	 * At most one Alipay auth callback is pending: alipayAuthV2 sets it and the handler clears it
	 * right after invoking, so each callback fires once.
	 */
	private static Callback g_alipaycb = null;

    // 静态初始化操作
	public static void initialize(Context context, String profile_url, boolean is_debug) {
		g_isDebug = is_debug;
		// On the first call the client is created and the profile is always requested from
		// profile_url, even if a local copy loaded; on later calls it is fetched only when
		// loadProfile returns false.
		if (g_profileClient == null) {
			g_profileClient = new ProfileClient(context);
			g_profileClient.loadProfile();
            g_profileClient.getProfile(profile_url);
		} else if (!g_profileClient.loadProfile()) {
			g_profileClient.getProfile(profile_url);
		}

		// 处理支付宝授权结果
		if (g_messageHandler == null) {
			// Handler() with no Looper argument binds to the calling thread's Looper, so
			// initialize must run on a thread that has one, such as the main thread, and auth
			// results are handled there.
			g_messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SDK_AUTH_FLAG: {
						// msg.obj is the Map returned by AuthTask.authV2 on the worker thread.
						AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
						String resultStatus = authResult.getResultStatus();
						// 判断resultStatus 为“9000”且result_code
						// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
						if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
							Log.w(LOG_TAG, "授权成功");
							 if (g_alipaycb != null) {
								 String paycode = "";
								 String passwd = "";
								 // loginState,loginResult,openId,token,userName,userIcon,usexGender
								 g_alipaycb.invoke(0,39/*support.de_share_user_openid_alipay*/,authResult.getUserId(),authResult.getAuthCode(),paycode,passwd,0);
								 g_alipaycb = null;
							 }
						} else {
							// 其他状态值则为授权失败
							Log.w(LOG_TAG, "授权失败");
							if (g_alipaycb != null) {
								// Any non-success status, errors included, reaches JS as 1.
								g_alipaycb.invoke(1); //用户取消
								g_alipaycb = null;
							}
						}
						break;
					}
					default:
						break;
					}
				}
			};
		}

        // BeeCloud credentials must be set before any BCPay request made in realPay.
        BeeCloud.setAppIdAndSecret(BEECLOUD_APP_ID, BEECLOUD_APP_SECRET);

        // The same flag later makes realPay send env "dev" rather than "dist".
        if (is_debug) {

            BCPay.initPayPal("YOUR_PAYPAL_SANDBOX_CLIENT_ID",
                    "YOUR_PAYPAL_SANDBOX_SECRET",
                    BCPay.PAYPAL_PAY_TYPE.SANDBOX,
                    false);

        }else{

            BCPay.initPayPal("YOUR_PAYPAL_LIVE_CLIENT_ID",
                    "YOUR_PAYPAL_LIVE_SECRET",
                    BCPay.PAYPAL_PAY_TYPE.LIVE,
                    false
            );

        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
        }

	}

	public static void resumePush(Activity activity) {
    }
    // Jpush 恢复的回调
	public static void onJPushResume(Activity activity) {
	}

	public static void onJPushPause(Activity activity) {
	}

    // 注册 ReactInstance
	public RNSharePay(ReactApplicationContext reactContext) {
        super(reactContext);
		g_reactContext = reactContext;
	}

    // Native module's name
	@Override
	public String getName() {
		// JavaScript finds this module in NativeModules under this name.
		return LOG_TAG;
	}

    // 更新登录态
	public static void updateLogin(final int state, final int error) {
		// Runs on the UI thread and emits only when a module has been constructed and its JS
		// instance is active; otherwise the event is dropped, not queued.
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReactContext reactContext = g_reactContext;
				if (reactContext == null || !reactContext.hasActiveCatalystInstance())
					return;
				RCTNativeAppEventEmitter eventEmitter = reactContext.getJSModule(RCTNativeAppEventEmitter.class);
				WritableMap params = new WritableNativeMap();
				params.putInt("state", state);
				params.putInt("error", error);
				eventEmitter.emit("RNSharePayLogin", params);
                // react 层监听的是 RNSharePayLogin 事件
			}
		});
	}

	public static boolean autoLogin() {
		return false;
	}

    /**
     * 本地接口1：获取当前登录态
     * @param callback cb(state)，这里的值固定为 0
     */
	@ReactMethod
	public void getOnlineState(Callback callback) {
		callback.invoke(0);
	}

    /**
     * 本地接口2：账号登录(空实现)
     * @param username 用户名
     * @param passwd 密码
     */
	@ReactMethod
	public void userLogin(String username, String passwd) {
	}

    /**
     * 本地接口3：自动登录(空实现)
     * @param callback
     */
	@ReactMethod
	public void autoLogin(Callback callback) {
	}

    // 本地接口4：退出登录
	@ReactMethod
	public void userLogout() {
		// With no current activity nothing is cleared.
		RNActivity activity = RNActivity.currentActivity();
		if (activity != null) {
			// initSDK is called before getPlatform, in the same order as the login and share
			// paths.
			ShareSDK.initSDK(activity);

            // 清除各平台的授权信息
			Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
			// Removing the stored account drops the cached token, so the next socialLogin
			// authorizes from scratch.
			qq.removeAccount(true);

			Platform sinaweibo = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
			sinaweibo.removeAccount(true);

			Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
			wechat.removeAccount(true);

			Platform alipay = ShareSDK.getPlatform(activity, Alipay.NAME);
			alipay.removeAccount(true);
        }

    }

    /**
     * 本地接口(Android独有) 支付宝登录(后台校验)
     * @param activity 持有当前 activity
     * @param openid_type 枚举值，代表登录的方式，这里是 support.de_share_user_openid_alipay
     * @param callback 回调
     */
	public void alipayAuthV2(final RNActivity activity, final int openid_type, final Callback callback) {
		/**
		 * 这里只是为了方便直接向商户展示支付宝的整个支付流程；所以Demo中加签过程直接放在客户端完成；
		 * 真实App里，privateKey等数据严禁放在客户端，加签过程务必要放在服务端完成；
		 * 防止商户私密数据泄露，造成不必要的资金损失，及面临各种安全风险；
		 * 
		 * orderInfo的获取必须来自服务端；
		 */
		boolean rsa2 = (RSA2_PRIVATE.length() > 0);

		// isEmpty 检测字符串的长度
		if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(APPID) || (TextUtils.isEmpty(RSA2_PRIVATE) && TextUtils.isEmpty(RSA_PRIVATE))
				|| TextUtils.isEmpty(TARGET_ID)) {
			// A missing setting answers -1 without touching g_alipaycb, so any earlier pending
			// request stays alive.
			Log.w(LOG_TAG, "需要配置PARTNER |APP_ID| RSA_PRIVATE| TARGET_ID");
			callback.invoke(-1);
			return;
		}
		// Only one auth can be in flight: the earlier caller receives -1 before its callback is
		// replaced.
		if (g_alipaycb != null) {
			// 取消掉上一个请求
			g_alipaycb.invoke(-1);
		}
		g_alipaycb = callback;
		// rsa2 is true whenever RSA2_PRIVATE is non-empty; the same flag picks the sign type here
		// and the key below, so the map and the signature agree.
		Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID, rsa2);
		String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);

		String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
		String sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey, rsa2);
		// The signed request is the encoded parameter string, then "&", then the output of
		// getSign.
		final String authInfo = info + "&" + sign;

		// 在线程中直接发起授权
		Runnable authRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(activity);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authInfo, true);
				// g_alipaycb 已经交给g_messageHandler
				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				g_messageHandler.sendMessage(msg);
			}
		};

		// authV2 returns its result map directly once the user finishes, so it runs on its own
		// thread and hands the map back through g_messageHandler instead of blocking the UI
		// thread.
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

    /**
     * 第三方授权(主线程调用)
     * @param openid_type 相应的授权类型
     * @param callback 回调
     */
	private void realSocialLogin(final int openid_type, final Callback callback) {
		// Error codes here: -2 when there is no activity, -1 for an unsupported type, -3 when the
		// SDK reports an error.
		RNActivity activity = RNActivity.currentActivity();
		if (activity == null) {
			callback.invoke(-2);
			return;
		}
		ShareSDK.initSDK(activity);
		Platform platform = null;
		switch (openid_type) {
		// These type codes are the ones platformId returns and realSocialShare accepts.
		case 31: //support.de_share_user_openid_wechat:
			platform = ShareSDK.getPlatform(activity, Wechat.NAME);
			break;
		case 32: //support.de_share_user_openid_qq:
			platform = ShareSDK.getPlatform(activity, QQ.NAME);
			break;
		case 33: //support.de_share_user_openid_weibo:
			platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
			break;
		case 39: // support.de_share_user_openid_alipay:
			// alipayAuthV2 answers later through g_alipaycb, using the same argument layout as
			// onComplete below.
			alipayAuthV2(activity, openid_type, callback);
			// 支付宝走单独的授权流程，不再进行下面的 platform 授权
			return ;
		default:
			break;
		}
		if (platform == null) {
			callback.invoke(-1);
			return;
		}
		// Clearing the saved account forces authorize to prompt and return a fresh token rather
		// than a cached one.
		platform.removeAccount(true);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
				String userName = platform.getDb().getUserName();
				String userIcon = platform.getDb().getUserIcon();
				// Maps the SDK gender to an int: "m" gives 1, "f" gives 2, and null or any other
				// value gives 0.
				int usexGender = 0;
				String gender = platform.getDb().getUserGender(); // 性别，m = 男， f =
				// 女，如果微信没有设置性别,默认返回null
				if (gender != null) {
					if ("m".equals(gender)) {
						usexGender = 1;
					} else if ("f".equals(gender)) {
						usexGender = 2;
					}
				}
				// The callback arguments are state, login type, openId, token, user name, icon URL
				// and gender.
				callback.invoke(0, openid_type, platform.getDb().getUserId(), platform.getDb().getToken(), userName, userIcon, usexGender);
			}

			@Override
			public void onError(Platform platform, int i, Throwable error) {
				callback.invoke(-3);
			}

			@Override
			public void onCancel(Platform platform, int i) {
				callback.invoke(1); // 用户取消
			}
		});
		platform.authorize();
	}

    /**
     * 本地接口5：第三方授权(接口)
     * @param openid_type 相应的枚举值
     * @param callback
     */
	@ReactMethod
	public void socialLogin(final int openid_type, final Callback callback) {
		// React bridge methods are not called on the UI thread, so ShareSDK authorization and
		// Alipay setup are started from there.
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realSocialLogin(openid_type, callback);
			}
		});
	}

	/**
	 * OnekeyShare calls this just before sending, so it can adjust parameters for one platform.
	 */
	class ShareContent implements ShareContentCustomizeCallback {
		String m_title;
		String m_text;

		ShareContent(String title, String text) {
			m_title = title;
			m_text = text;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// For WeChat Moments the description is moved into the title and the text is cleared;
			// every other platform keeps the values set in realSocialShare.
			if (platform.getName() == WechatMoments.NAME) {
				paramsToShare.setTitle(m_text);
				paramsToShare.setText("");
			}
		}
	}

	class ShareListener implements PlatformActionListener {
		Callback mCallback;

		ShareListener(Callback cb) {
			mCallback = cb;
		}

		/**
		 * Reverse of the share_type switch. Null or any unlisted platform gives 0.
		 */
		public int platformId(Platform platform) {
			int id = 0;
			if (platform != null) {
				String name = platform.getName();
				if (name == QQ.NAME) {
					id = 32; // support.de_share_user_openid_qq;
				} else if (name == Wechat.NAME) {
					id = 31; //support.de_share_user_openid_wechat;
				} else if (name == SinaWeibo.NAME) {
					id = 33; //support.de_share_user_openid_weibo;
				} else if (name == WechatMoments.NAME) {
					id = 34; //support.de_share_to_wechatmoment;
				} else if (name == QZone.NAME) {
					id = 35; //support.de_share_to_qzone;
				}
			}
			return id;
		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
			if (mCallback != null) {
				// mCallback is nulled after the first event, so the JS callback runs at most once
				// even if the listener fires again.
				mCallback.invoke(0, platformId(platform));
				mCallback = null;
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable error) {
			if (mCallback != null) {
				mCallback.invoke(-1, platformId(platform));
				mCallback = null;
			}
		}

		@Override
		public void onCancel(Platform platform, int i) {
			if (mCallback != null) {
				mCallback.invoke(1, platformId(platform));
				mCallback = null;
			}
		}
	}

	public void realSocialShare(int share_type, String title, String desc, String url, String pic, Callback callback) {
		// Answers -1 when no activity is available.
		RNActivity activity = RNActivity.lastActivity();
		if (activity == null) {
			callback.invoke(-1);
			return;
		}
		ShareSDK.initSDK(activity);
		// 显示分享窗口
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Type 0 opens the full share panel with Alipay, Alipay Moments, email and SMS hidden.
		if (share_type == 0) {
			// 隐藏支付宝
			oks.addHiddenPlatform(Alipay.NAME);
			oks.addHiddenPlatform(AlipayMoments.NAME);

			// 隐藏邮件和短信
			oks.addHiddenPlatform(Email.NAME);
			oks.addHiddenPlatform(ShortMessage.NAME);
		} else {
			// An unknown nonzero type leaves platform null, so no platform is fixed and none is
			// hidden.
			String platform = null;
			switch (share_type) {
			case 31: //support.de_share_user_openid_wechat:
				platform = Wechat.NAME;
				break;
			case 32: //support.de_share_user_openid_qq:
				platform = QQ.NAME;
				break;
			case 33: //support.de_share_user_openid_weibo:
				platform = SinaWeibo.NAME;
				break;
			case 34: //support.de_share_to_wechatmoment:
				// 因为微信朋友圈不支持title，有些特殊处理
				platform = WechatMoments.NAME;
				break;
			case 35: //support.de_share_to_qzone:
				platform = QZone.NAME;
				break;
			}
			if (platform != null) {
				oks.setPlatform(platform);
			}
		}
		// title 标题，在印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间等使用
		oks.setTitle(title);
		// titleUrl 是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(url);
		// desc becomes the text; ShareContent may move it into the title for WeChat Moments.
		oks.setText(desc);
		// imageUrl 是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(pic);
		// url 微信、微博、Foursquare等没有分享时增加的链接用户分享
		oks.setUrl(url);
		// ShareListener maps the outcome to 0, -1 or 1 plus the platform code.
		oks.setCallback(new ShareListener(callback));
		oks.setShareContentCustomizeCallback(new ShareContent(title, desc));
		// 启动分享GUI
		oks.show(activity);
	}

	@ReactMethod
	public void socialShare(final int share_type, final String title, final String desc, final String url, final String pic,
			final Callback callback) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				realSocialShare(share_type, title, desc, url, pic, callback);
			}
		});
	}

	/**
	 * Turns a BeeCloud result into a JS callback code and nulls mCallback after use, so it fires
	 * once.
	 */
	class PayCallback implements BCCallback {
		Callback mCallback;
        /**
         * When true, a successful payment also runs the PayPal sync step before answering.
         */
        boolean mIsPayPal;

		PayCallback(Callback cb) {
			mCallback = cb;
            mIsPayPal = false;
		}

        PayCallback(Callback cb, boolean isPayPal) {
            mCallback = cb;
            mIsPayPal = isPayPal;
        }
        @Override
        public void done(BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            Log.d(LOG_TAG, "beecloud result: " + bcPayResult.getResult());
            // Only "SUCCESS", "CANCEL" and "FAIL" are handled; any other result string leaves the
            // callback uninvoked.
            switch (bcPayResult.getResult()) {
                case "SUCCESS":

                    // Each outcome is posted to the UI thread before the callback is touched.
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( mIsPayPal ) {
                                final String syncStr = bcPayResult.getDetailInfo();
                                Log.d(LOG_TAG, "start to sync PayPal result to BeeCloud server...");
                                // PayPal 支付成功后，异步同步到beecloud服务器
                                BCCache.executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final RNActivity activity = RNActivity.lastActivity();
                                        int time = 0;
                                        // Tries up to three times; a success breaks out with time
                                        // at 0, 1 or 2 (for example, success on the second try
                                        // leaves time at 1).
                                        for (time = 0; time < 3; time++) {
                                            Log.d(LOG_TAG, String.format("sync for %d time(s)", time+1));
                                            BCPayResult syncResult = BCPay.getInstance(activity).syncPayPalPayment(syncStr);

                                            if (syncResult.getResult().equals("SUCCESS")) {
                                                Log.d(LOG_TAG, "sync success!!!");
                                                Log.d(LOG_TAG, "this bill id can be stored for query by id: " + syncResult.getId());
                                                break;
                                            } else {
                                                Log.w(LOG_TAG, "sync fail" +
                                                        " reason: " + syncResult.getErrCode() +
                                                        " # " + syncResult.getErrMsg() +
                                                        " # " + syncResult.getDetailInfo());
                                            }

                                        }

                                        // time reaches 3 only when all three attempts failed; the
                                        // raw sync string is logged so it can be synced later by
                                        // hand.
                                        if (time == 3) {
                                            Log.w(LOG_TAG, "BAD result!!! Sync failed for three times!!!");
                                            Log.w(LOG_TAG, "please store the json string to somewhere for later sync: " + syncStr);
                                        }
                                        // JS gets 0 whether or not the sync worked, because the
                                        // PayPal payment itself already reported success.
                                        if( mCallback != null ) {
                                            mCallback.invoke(0);
                                            mCallback = null;
                                        }
                                    }
                                });
                            }else{
                                if( mCallback != null ) {
                                    mCallback.invoke(0);
                                    mCallback = null;
                                }
                            }
                        }
                    });

                    break;
                case "CANCEL":
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( mCallback != null ) {
                                mCallback.invoke(1);
                                mCallback = null;
                            }
                        }
                    });
                    break;

                case "FAIL":
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( mCallback != null ) {
                                mCallback.invoke(-1);
                                mCallback = null;
                            }
                        }
                    });
                    break;
            }
        }
    }

    public void realPay(final int pay_type, String title, String billno, double total_fee, Callback callback)
    {
        RNActivity activity = RNActivity.lastActivity();
        if(activity == null) {
            callback.invoke(-1);
            return;
        }

        switch(pay_type)
        {
            case 1: { // 支付宝
                // Each payment sends env "dev" in debug and "dist" otherwise.
                HashMap<String, String> optional = new HashMap<String, String>();
                if (g_isDebug) {
                    optional.put("env", "dev");
                } else {
                    optional.put("env", "dist");
                }

                // Amounts go to BeeCloud in cents; Math.round is used instead of a cast because,
                // for example, 0.57 * 100 evaluates to 56.99999999999999, which rounds to 57 but
                // would cast to 56.
                BCPay.getInstance(activity).reqAliPaymentAsync(title, (int)Math.round(total_fee * 100), billno, optional, new PayCallback(callback));
            }
            break;
            case 2: { // 微信
                HashMap<String, String> optional = new HashMap<String, String>();
                if (g_isDebug) {
                    optional.put("env", "dev");
                } else {
                    optional.put("env", "dist");
                }

                // The WeChat app id is registered with BCPay just before the request.
                BCPay.initWechatPay(activity, WEIXIN_APP_ID);
                BCPay.getInstance(activity).reqWXPaymentAsync(title, (int) Math.round(total_fee * 100), billno, optional, new PayCallback(callback));
            }
            break;
            case 3: { // PayPal
                HashMap<String, String> optional = new HashMap<String, String>();
                if (g_isDebug) {
                    optional.put("env", "dev");
                } else {
                    optional.put("env", "dist");
                }

                // PayPal charges in USD under a fixed title; the caller's title and billno are not
                // used on this path.
                BCPay.getInstance(activity).reqPayPalPaymentAsync("钱包充值", (int) Math.round(total_fee * 100), "USD", optional,
                        new PayCallback(callback,true));
            }
            break;
            // Unknown pay types answer -1 at once, with no SDK call.
            default:
            Log.w(LOG_TAG, "invalid pay type:" + pay_type);
            callback.invoke(-1);
            break;
        }
    }

    @ReactMethod
    public void pay(final int pay_type, final String title, final String billno, final double total_fee, final Callback callback)
    {
        // Runs realPay on the UI thread, like the other bridge methods.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                realPay(pay_type, title, billno, total_fee, callback);
            }
        });
    }
}
