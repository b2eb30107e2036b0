package com.lantevex.www.rnsharepay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.beecloud.BCCache;
import cn.beecloud.BCPay;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.facebook.react.bridge.Callback;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNSharePayTest {
    private MainActivity activity;
    private RNSharePay module;
    /**
     * Synchronized because callbacks can arrive on the BeeCloud worker thread while the test
     * thread reads the list.
     */
    private final List<Object[]> results = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Callback cb = args -> results.add(args);

    @Before
    public void setUp() {
        activity = Host.start();
        module = Host.module(RNSharePay.class);
    }

    @After
    public void tearDown() throws Exception {
        BCPay.setPaid(false);
        AuthTask.setAccount(null);
        // A null account removes the platform's sign-in, so the next test again sees no account.
        ShareSDK.signIn(QQ.NAME, null);
        ShareSDK.signIn(Wechat.NAME, null);
    }

    /** Runs the main looper and the billing worker until cb has been called (or 5 s passed). */
    private Object[] result() throws Exception {
        // Each round idles the main looper, then submits an empty task to the single-thread
        // executor and waits for it. Any callback queued there earlier has therefore run before
        // the list is checked.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BCCache.executorService.submit(() -> { }).get();
            if (results.isEmpty()) Thread.sleep(10);
        }
        // Exactly one answer is required, so a call that answers twice fails here. Removing it
        // leaves the list empty for the next call.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void getOnlineState() throws Exception {
        module.getOnlineState(cb);
        assertArrayEquals(new Object[] {0}, result());
    }

    @Test
    public void socialLoginRefusedUntilSignedIn() throws Exception {
        // With no account signed in, each of login types 31–33 must answer [-3].
        for (int type : new int[] {31, 32, 33}) {
            module.socialLogin(type, cb);
            assertArrayEquals(new Object[] {-3}, result());
        }
        ShareSDK.signIn(QQ.NAME, new PlatformDb("u7", "tk7", "Ann", "http://127.0.0.1/a.png", "f"));
        module.socialLogin(32, cb);
        // Only QQ has an account, so type 32 is QQ's login. The answer is status 0, the type, user
        // id, token, name and icon, and the gender "f" comes back as 2.
        assertArrayEquals(new Object[] {0, 32, "u7", "tk7", "Ann", "http://127.0.0.1/a.png", 2}, result());
    }

    @Test
    public void socialLoginAlipayAndUnknown() throws Exception {
        // Type 39 answers [1] although AuthTask has no account set. Type 40 must be rejected with
        // [-1].
        module.socialLogin(39, cb);
        assertArrayEquals(new Object[] {1}, result());
        module.socialLogin(40, cb);
        assertArrayEquals(new Object[] {-1}, result());
    }

    @Test
    public void userLogoutDropsTheAccount() throws Exception {
        ShareSDK.signIn(Wechat.NAME, new PlatformDb("w1", "wt", "Bo", "", "m"));
        // Logging in with type 31 copies the Wechat account into the platform's db, which is why
        // the token is "wt" before userLogout and null after it.
        module.socialLogin(31, cb);
        assertEquals(0, result()[0]);
        assertEquals("wt", ShareSDK.getPlatform(activity, Wechat.NAME).getDb().getToken());
        module.userLogout();
        assertNull(ShareSDK.getPlatform(activity, Wechat.NAME).getDb().getToken());
    }

    @Test
    public void socialSharePageListsVisiblePlatformsAndTapShares() throws Exception {
        // Type 0 opens a share page instead of sharing. The page must offer exactly five buttons,
        // keyed by their text, although ShareSDK registers nine platforms; Alipay, AlipayMoments,
        // Email and ShortMessage are left out.
        module.socialShare(0, "T", "D", "http://127.0.0.1/x", "http://127.0.0.1/p.png", cb);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertNotNull(page);
        Map<String, Button> buttons = new HashMap<>();
        collect(page.getWindow().getDecorView(), buttons);
        assertEquals(new java.util.HashSet<>(List.of("Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo")), buttons.keySet());
        buttons.get("QZone").performClick();
        // Tapping QZone answers [0, 35], the same type that shares to QZone directly. The recorded
        // share keeps the title, text and image url passed in.
        assertArrayEquals(new Object[] {0, 35}, result());
        Map<String, Object> shared = last();
        assertEquals("QZone", shared.get("platform"));
        assertEquals("T", shared.get("title"));
        assertEquals("D", shared.get("text"));
        assertEquals("http://127.0.0.1/p.png", shared.get("imageUrl"));
    }

    @Test
    public void socialShareStraightToPlatform() throws Exception {
        String[] names = {"Wechat", "QQ", "SinaWeibo", "WechatMoments", "QZone"};
        // Types 31–35 map in order to names[type - 31]. For example, type 34 gives
        // "WechatMoments", which carries the description as its title and an empty text.
        for (int type = 31; type <= 35; type++) {
            module.socialShare(type, "T", "D", "http://127.0.0.1/x", "", cb);
            assertArrayEquals(new Object[] {0, type}, result());
            Map<String, Object> shared = last();
            assertEquals(names[type - 31], shared.get("platform"));
            assertEquals(type == 34 ? "D" : "T", shared.get("title"));
            assertEquals(type == 34 ? "" : "D", shared.get("text"));
        }
    }

    @Test
    public void payUnpaidPaidAndInvalid() throws Exception {
        // While billing is unpaid, each of types 1–3 answers [-1]. Once paid they answer [0],
        // while type 9 is still answered with [-1].
        for (int type = 1; type <= 3; type++) {
            module.pay(type, "coins", "b" + type, 19.99, cb);
            assertArrayEquals(new Object[] {-1}, result());
        }
        BCPay.setPaid(true);
        for (int type = 1; type <= 3; type++) {
            module.pay(type, "coins", "b" + type, 19.99, cb);
            assertArrayEquals(new Object[] {0}, result());
        }
        module.pay(9, "coins", "b9", 1, cb);
        assertArrayEquals(new Object[] {-1}, result());
    }

    @Test
    public void payChargesRoundedCents() throws Exception {
        module.pay(1, "coins", "b1", 19.99, cb);
        result();
        List<Map<String, Object>> bills = BCPay.bills();
        // 19.99 × 100 in doubles is 1998.9999999999998, so truncation would give 1998, and the
        // module must round to 1999. The newest bill is read because the bill list is never
        // cleared between tests.
        assertEquals(1999, bills.get(bills.size() - 1).get("fee"));
    }

    private static Map<String, Object> last() {
        // The newest share is read because the share list is never cleared between tests.
        List<HashMap<String, Object>> shared = ShareSDK.shared();
        return shared.get(shared.size() - 1);
    }

    /**
     * Walks the view tree depth first and keys each Button by its text. A later button with the
     * same text replaces an earlier one.
     */
    private static void collect(View v, Map<String, Button> out) {
        if (v instanceof Button) out.put(((Button) v).getText().toString(), (Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
