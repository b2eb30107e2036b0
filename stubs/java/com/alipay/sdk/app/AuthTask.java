// Stands in for Alipay's AuthTask: answers not authorised (resultStatus 4000) unless a test's own call set an account.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    private static String account; // user id; only a test's own call sets it

    public static synchronized void setAccount(String userId) {
        account = userId;
    }

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        String userId;
        synchronized (AuthTask.class) {
            userId = account;
        }
        Map<String, String> result = new HashMap<>();
        if (userId == null || authInfo == null || !authInfo.contains("app_id=")) {
            result.put("resultStatus", "4000");
            result.put("memo", "not authorised");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                    + "&user_id=" + userId);
        }
        return result;
    }
}
