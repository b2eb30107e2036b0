// Stands in for ShareSDK's Email platform: its name constant.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}
