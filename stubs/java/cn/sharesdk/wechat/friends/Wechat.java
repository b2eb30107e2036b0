// Stands in for ShareSDK's Wechat platform: its name constant.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
