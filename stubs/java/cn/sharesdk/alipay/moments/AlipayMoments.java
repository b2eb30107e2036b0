// Stands in for ShareSDK's AlipayMoments platform: its name constant.
package cn.sharesdk.alipay.moments;

public class AlipayMoments {
    public static final String NAME = "AlipayMoments";
}
