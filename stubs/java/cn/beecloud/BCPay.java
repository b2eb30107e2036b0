// Stands in for BeeCloud's BCPay: billing that answers unpaid (FAIL) unless a test's own call set it paid.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BCPay {
    public enum PAYPAL_PAY_TYPE { SANDBOX, LIVE }

    private static final BCPay instance = new BCPay();
    private static boolean paid; // only a test's own call sets it
    private static String wechatAppId, payPalClientId;
    private static final List<Map<String, Object>> bills = new ArrayList<>();
    private static final Set<String> payPalPaid = new HashSet<>();

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The bills asked for, oldest first: channel, title, fee (cents), billNum. */
    public static synchronized List<Map<String, Object>> bills() {
        return new ArrayList<>(bills);
    }

    public static void initPayPal(String clientId, String secret, PAYPAL_PAY_TYPE type, Boolean retrieveShippingAddresses) {
        payPalClientId = clientId;
    }

    public static void initWechatPay(Context context, String appId) {
        wechatAppId = appId;
    }

    public static BCPay getInstance(Context context) {
        return instance;
    }

    public void reqAliPaymentAsync(String title, Integer fee, String billNum, Map<String, String> optional, BCCallback callback) {
        request("ALI_APP", title, fee, billNum, BeeCloud.appId, callback);
    }

    public void reqWXPaymentAsync(String title, Integer fee, String billNum, Map<String, String> optional, BCCallback callback) {
        request("WX_APP", title, fee, billNum, wechatAppId, callback);
    }

    public void reqPayPalPaymentAsync(String title, Integer fee, String currency, Map<String, String> optional, BCCallback callback) {
        request("PAYPAL", title, fee, null, payPalClientId, callback);
    }

    public BCPayResult syncPayPalPayment(String syncInfo) {
        synchronized (BCPay.class) {
            // An id syncs only once here, since it is removed on success, whereas BeeCloud
            // confirms the payment with its server.
            if (payPalPaid.remove(syncInfo)) return new BCPayResult("SUCCESS", 0, "OK", syncInfo, syncInfo);
        }
        return new BCPayResult("FAIL", 7, "unknown payment", syncInfo, null);
    }

    /**
     * Nothing is sent and no payment app opens. The bill is kept in memory and its result is
     * decided locally, whereas BeeCloud's request goes to its server and then to the chosen
     * channel's app.
     */
    private void request(final String channel, String title, Integer fee, String billNum, String appId, final BCCallback callback) {
        final BCPayResult result;
        synchronized (BCPay.class) {
            Map<String, Object> bill = new HashMap<>();
            bill.put("channel", channel);
            bill.put("title", title);
            bill.put("fee", fee);
            bill.put("billNum", billNum);
            bills.add(bill);
            if (appId == null || fee == null || fee <= 0) {
                result = new BCPayResult("FAIL", 1, "invalid request", null, null);
            } else if (!paid) {
                result = new BCPayResult("FAIL", 3, "unpaid", null, null);
            } else {
                String id = UUID.randomUUID().toString();
                if (channel.equals("PAYPAL")) payPalPaid.add(id);
                result = new BCPayResult("SUCCESS", 0, "OK", id, id);
            }
        }
        BCCache.executorService.execute(new Runnable() {
            public void run() {
                callback.done(result);
            }
        });
    }
}
