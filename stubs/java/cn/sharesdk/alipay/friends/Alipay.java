// Stands in for ShareSDK's Alipay platform: its name constant.
package cn.sharesdk.alipay.friends;

public class Alipay {
    public static final String NAME = "Alipay";
}
