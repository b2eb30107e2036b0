// Stands in for ShareSDK's Platform: sign-in refuses unless the service holds an account; shares are recorded.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int SHARE = 9;

    private final String name;
    private PlatformDb db = new PlatformDb(null, null, null, null, null);
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No client app to sign in through here, with or without SSO. */
    public void SSOSetting(boolean disable) {
    }

    public synchronized void removeAccount(boolean removeCookie) {
        db = new PlatformDb(null, null, null, null, null);
    }

    /**
     * Answers at once on the caller's thread with an empty result map and shows no authorisation
     * screen, whereas ShareSDK's authorize hands over to the client app or a web page.
     */
    public void authorize() {
        PlatformDb account = ShareSDK.account(name);
        if (account == null) {
            if (listener != null) listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException("no account"));
            return;
        }
        synchronized (this) {
            db = account;
        }
        if (listener != null) listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    public void share(ShareParams params) {
        HashMap<String, Object> record = new HashMap<>(params);
        record.put("platform", name);
        ShareSDK.record(record);
        if (listener != null) listener.onComplete(this, SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) { put("title", title); }
        public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
        public void setText(String text) { put("text", text); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setUrl(String url) { put("url", url); }
    }
}
