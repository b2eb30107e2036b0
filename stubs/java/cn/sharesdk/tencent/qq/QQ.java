// Stands in for ShareSDK's QQ platform: its name constant.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
