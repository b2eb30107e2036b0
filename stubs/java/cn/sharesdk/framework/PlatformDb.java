// Stands in for ShareSDK's PlatformDb: the signed-in account of a platform.
package cn.sharesdk.framework;

/**
 * Fixed at construction here; ShareSDK's PlatformDb keeps its fields in changeable saved data.
 */
public class PlatformDb {
    private final String userId, token, userName, userIcon, userGender;

    public PlatformDb(String userId, String token, String userName, String userIcon, String userGender) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
    }

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public String getUserGender() { return userGender; }
}
