package com.lantevex.www.rnsharepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.JSHost;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.R;
import com.lantevex.www.rnapputils.RNAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileClientTest {

    @Test
    public void cachedProfileReachesTheVarsStore() {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // The stored profile has no httptoken, so the "YOUR_HTTP_TOKEN" asserted below cannot come
        // from it.
        app.getSharedPreferences("com.lantevex.www.btrn_android", Context.MODE_PRIVATE).edit()
                .putString("profile", "{\"imhost\":\"127.0.0.1\",\"filetoken\":\"ft\"}").commit();
        assertTrue(new ProfileClient(app).loadProfile());
        assertEquals("127.0.0.1", RNAppUtils.getVar("imhost"));
        assertEquals("YOUR_HTTP_TOKEN", RNAppUtils.getVar("httptoken"));
        // The data of the newest "RNAppUtilsUpdateVars" event must carry both the placeholder
        // httptoken and the stored filetoken.
        Map<?, ?> sent = (Map<?, ?>) JSHost.last("RNAppUtilsUpdateVars").data;
        assertEquals("YOUR_HTTP_TOKEN", sent.get("httptoken"));
        assertEquals("ft", sent.get("filetoken"));
    }

    @Test(timeout = 20000)
    public void fetchSendsRequestAndRetriesWithThePlaceholderKey() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // The backlog is 4. The 5 s accept timeout makes readRequest throw rather than hang if the
        // client never connects.
        try (ServerSocket server = new ServerSocket(8605, 4, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            ProfileClient client = new ProfileClient(app);
            client.getProfile(app.getString(R.string.profile_host));
            String request = readRequest(server);
            // Only the start and end of the JSON are fixed, and its middle is not checked. Passing
            // request as the message prints it when the check fails.
            assertTrue(request, request.startsWith("{\"name\":\"android\",") && request.endsWith("\"enc\":1}"));
            // an undecryptable (empty) answer: the client tries again 10 s later
            for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
                Thread.sleep(20);
            }
            // The loop above polls for up to 100 × 20 ms = 2 s until the main looper has a task
            // scheduled, and that task is taken as the retry.
            Thread.sleep(100);
            // Advancing the paused main looper by 10 s runs the scheduled retry, whose request
            // must match the first byte for byte.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(request, readRequest(server));
        }
    }

    /**
     * read gives 0–255 or -1, so the loop stops at end of stream or at a NUL byte. The socket is
     * then closed without a byte written back.
     */
    private static String readRequest(ServerSocket server) throws Exception {
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c; (c = in.read()) > 0; ) out.write(c);
            return out.toString("UTF-8");
        }
    }
}
