// Stands in for the BeeCloud SDK's entry: holds the app id (no service here to show the secret to).
package cn.beecloud;

public class BeeCloud {
    static String appId;

    public static void setAppIdAndSecret(String id, String secret) {
        appId = id;
    }
}
