/*
 * Builds the parameter map of an Alipay account-authorisation request and turns it into two
 * strings. One is the url-encoded order parameters. The other is a "sign=" part, signed with an
 * RSA private key given as base64 PKCS#8. Both go through join, which sorts the keys, so the
 * signed text lists the same pairs in the same order as the order string, only with raw values.
 */
package com.lantevex.www.rnsharepay;

import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds and signs the parameters of an Alipay authorisation request. */
public class OrderInfoUtil2_0 {

    /**
     * Ten keys, with only the ids and sign_type varying; rsa2 should match the flag later passed
     * to getSign, since sign_type names the algorithm getSign picks from that flag.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId, boolean rsa2) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_id", appId);
        map.put("pid", pid);
        map.put("apiname", "com.alipay.account.auth");
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /** The parameters as key=url-encoded-value pairs, keys in order, joined by '&'. */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /** "sign=" and the url-encoded base64 SHA256withRSA (rsa2) or SHA1withRSA signature of the raw pairs. */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        try {
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(RSAUtils.loadPrivateKey(privateKey));
            signature.update(join(map, false).getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // Base64 output can hold '+', '/' and '=', which would break the '&'-joined parameter
            // string unless encoded.
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            Log.w("OrderInfoUtil2_0", "sign failed: " + e);
            // Any failure, such as a key that does not parse, is logged and yields an empty
            // signature rather than an exception.
            return "sign=";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // HashMap order is unspecified, so sorting fixes it for both strings: "apiname" comes
        // before "app_id" because 'i' sorts before 'p'.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) sb.append('&');
            String value = map.get(key);
            try {
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
