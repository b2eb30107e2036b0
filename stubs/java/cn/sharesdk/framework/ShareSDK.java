// Stands in for the ShareSDK framework: an in-process sign-in and share service.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.alipay.moments.AlipayMoments;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<>();
    // accounts held by the service; only a test's own call signs one in
    private static final Map<String, PlatformDb> accounts = new HashMap<>();
    private static final List<HashMap<String, Object>> shared = new ArrayList<>();

    /**
     * Registers a fixed set of nine platforms and ignores the context and any app key. ShareSDK
     * instead builds its list from the app's configuration.
     */
    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            for (String name : new String[] {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME,
                    Alipay.NAME, AlipayMoments.NAME, Email.NAME, ShortMessage.NAME}) {
                platforms.put(name, new Platform(name));
            }
        }
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        return platforms.get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        return platforms.values().toArray(new Platform[0]);
    }

    public static synchronized void signIn(String platform, PlatformDb account) {
        if (account == null) accounts.remove(platform); else accounts.put(platform, account);
    }

    static synchronized PlatformDb account(String platform) {
        return accounts.get(platform);
    }

    static synchronized void record(HashMap<String, Object> share) {
        shared.add(share);
    }

    /** What was shared, oldest first: the share params plus "platform". */
    public static synchronized List<HashMap<String, Object>> shared() {
        return new ArrayList<>(shared);
    }
}
