/*
 * Splits an Alipay authorisation answer into its status and the three fields result_code, user_id
 * and auth_code; a null map leaves all four null, and a field not found in the result stays null.
 */
package com.lantevex.www.rnsharepay;

import android.text.TextUtils;

import java.util.Map;

/** Alipay's authorisation answer: resultStatus, memo and the '&'-joined result fields. */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String userId;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // A missing or empty result string leaves only resultStatus set.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String field : result.split("&")) {
            int eq = field.indexOf('=');
            if (eq < 0) continue;
            String key = field.substring(0, eq);
            // Only the first '=' splits a pair, so "auth_code=a=b" gives the value "a=b"; pairs
            // with no '=' were skipped above, and a key that repeats keeps its last value.
            String value = field.substring(eq + 1);
            // One pair of enclosing quotes is stripped, so "\"abc\"" becomes abc; the length check
            // keeps a lone quote from counting as both ends.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) resultCode = value;
            else if (key.equals("user_id")) userId = value;
            else if (key.equals("auth_code")) authCode = value;
        }
    }

    public String getResultStatus() { return resultStatus; }
    public String getResultCode() { return resultCode; }
    public String getUserId() { return userId; }
    public String getAuthCode() { return authCode; }
}
