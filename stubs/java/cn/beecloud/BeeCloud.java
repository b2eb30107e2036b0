// Stands in for the BeeCloud SDK's entry: holds the app id and secret.
package cn.beecloud;

public class BeeCloud {
    static String appId, appSecret;

    public static void setAppIdAndSecret(String id, String secret) {
        appId = id;
        appSecret = secret;
    }
}
