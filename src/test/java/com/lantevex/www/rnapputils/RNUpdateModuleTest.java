/*
 * Runs RNUpdateModule against a JDK HttpServer on a free local port. The server serves version XML
 * for a newer version, the same version and a missing file, and a fixed APK that can honour Range
 * requests. start fills the APK bytes and their MD5, clears FileProvider's cached roots, then
 * starts the activity, the module and the server, and stop shuts the server down. The module works
 * on its own threads, so await polls a condition while idling the main looper. Installs are
 * checked by reading the file size back through the intent's content URI.
 */
package com.lantevex.www.rnapputils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/** RNUpdateModule against an update server the test runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RNUpdateModuleTest {
    /**
     * 20000 bytes filled by a fixed formula, so partial files and resumed downloads can be
     * compared byte for byte.
     */
    private static final byte[] APK = new byte[20000];
    private HttpServer server;
    private String base, md5;
    /**
     * Cleared by a test to make the server ignore Range and send the whole body with 200.
     */
    private volatile boolean honourRange = true;
    /**
     * Starts with plenty of permits. A test drains them to hold the APK answer and releases one to
     * let it go.
     */
    private final Semaphore apkSent = new Semaphore(1000); // each APK answer takes one
    /**
     * Each APK request records its Range header, or "null" when there is none, so tests can check
     * the resume offset and count downloads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private RNUpdateModule module;

    @Before
    public void start() throws Exception {
        // Byte i is (i * 31 + 7) cut to a byte; for example, i = 1 gives 38.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
        md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK));
        // FileProvider keeps its roots for the process, while each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Host.start();
        module = Host.module(RNUpdateModule.class);
        // The XML versions are built from the installed versionCode: one higher must count as new,
        // and equal as already current.
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/new.xml", ex -> reply(ex.getResponseBody(), ex, 200, xml(versionCode + 1)));
        server.createContext("/same.xml", ex -> reply(ex.getResponseBody(), ex, 200, xml(versionCode)));
        server.createContext("/gone.xml", ex -> reply(ex.getResponseBody(), ex, 404, new byte[0]));
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            apkSent.acquireUninterruptibly();
            // The offset is the digits of a "bytes=N-" header, so "bytes=5000-" gives 5000. An
            // offset at or past the end answers 416, a positive one 206 with the rest, and none
            // 200 with everything.
            int from = range != null && honourRange ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            reply(ex.getResponseBody(), ex, from >= APK.length ? 416 : from > 0 ? 206 : 200, Arrays.copyOfRange(APK, Math.min(from, APK.length), APK.length));
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void reply(java.io.OutputStream out, com.sun.net.httpserver.HttpExchange ex, int code, byte[] body) throws java.io.IOException {
        // sendResponseHeaders takes -1 to mean no body, so an empty body sends only headers.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        out.write(body);
        ex.close();
    }

    private byte[] xml(int ver) {
        // The two desc elements are expected to be joined by a newline in the check result.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><ver>" + ver + "</ver><desc>修复</desc><desc>提速</desc><url>"
                + base + "/app.apk</url><md5>" + md5 + "</md5></update>").getBytes(StandardCharsets.UTF_8);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The main looper is idled on each pass so posted callbacks run, and the wait fails after
        // 15 seconds.
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private File partial(int length) throws Exception {
        // The partial APK is written in external storage as app.apk, where the download is
        // expected to resume from.
        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(APK, 0, length);
        }
        return file;
    }

    /** The size of the file that the installer gets through the URI it is given. */
    private long size(Uri uri) {
        // Reads OpenableColumns.SIZE for the content URI, the size the provider reports for the
        // file behind it.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void checkVersionAnswersNewerLatestAndHttpError() throws Exception {
        List<Object[]> ok = Collections.synchronizedList(new ArrayList<>());
        List<Object[]> err = Collections.synchronizedList(new ArrayList<>());
        module.checkVersion(base + "/new.xml", ok::add, err::add);
        // Waiting for mCheckThread to clear as well keeps the next check from overlapping the
        // running one.
        await(() -> ok.size() == 1 && module.mCheckThread == null);
        assertArrayEquals(new Object[]{"修复\n提速", base + "/app.apk", md5}, ok.get(0));
        module.checkVersion(base + "/same.xml", ok::add, err::add);
        await(() -> err.size() == 1 && module.mCheckThread == null);
        assertArrayEquals(new Object[]{"已是最新版了哦~"}, err.get(0));
        module.checkVersion(base + "/gone.xml", ok::add, err::add);
        await(() -> err.size() == 2);
        // A 404 answer is reported through the error callback with its HTTP status.
        assertArrayEquals(new Object[]{"HTTP错误:404"}, err.get(1));
    }

    @Test
    public void startUpdateOpensBrowserOrResumesDownloadChecksAndInstalls() throws Exception {
        // An empty md5 makes startUpdate open the URL in a browser instead of downloading.
        module.startUpdate(base + "/app.apk", "");
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(base + "/app.apk"), browser.getData());

        // With 5000 bytes already on disk, the download must ask for "bytes=5000-", complete the
        // file, and dismiss its dialog after starting the install.
        File file = partial(5000);
        module.startUpdate(base + "/app.apk", md5);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("在线更新", shadowOf(dialog).getTitle().toString());
        Intent install = awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // Android 7 on takes no file URI
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(APK.length, size(install.getData()));
        assertEquals("bytes=5000-", ranges.get(0));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadEndingInTheBackgroundStillInstalls() throws Exception {
        // A second screen is put in front so it can be sent to the background while the APK answer
        // is held.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // With no permits, the APK answer waits, so the download can only end after the screen is
        // paused and stopped.
        apkSent.drainPermits();
        module.startUpdate(base + "/app.apk", md5);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 后台下载
        screen.pause().stop();
        apkSent.release(); // the download ends in the background
        // The app starts it, and the host's app, made once for the run, may be an earlier test's.
        Object thread = ReflectionHelpers.getField(((ContextWrapper) Host.context().getApplicationContext()).getBaseContext(), "mMainThread");
        Object host = Shadow.extract(((ActivityThread) thread).getInstrumentation());
        Intent[] started = new Intent[1];
        // The install start is looked for both on the test activity and on the instrumentation the
        // app context belongs to.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || (started[0] = ReflectionHelpers.callInstanceMethod(host, "getNextStartedActivity")) != null);
        assertEquals(APK.length, size(started[0].getData()));
        screen.destroy();
    }

    @Test
    public void wholeFileAnswerReplacesThePartialOneAndBadMd5InstallsNothing() throws Exception {
        // With Range ignored, the server sends 200 with the whole body, and the module must
        // replace the 5000 partial bytes rather than append to them.
        honourRange = false;
        File file = partial(5000);
        module.startUpdate(base + "/app.apk", md5);
        awaitStarted();
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

        await(() -> module.mDownloadThread == null);
        // A wrong MD5 must leave no file and start no install.
        module.startUpdate(base + "/app.apk", "0123456789abcdef0123456789abcdef");
        await(() -> !file.exists() && module.mDownloadThread == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startNewUpdateDownloadsOnceThenInstallsTheLocalFile() throws Exception {
        module.startNewUpdate(base + "/app.apk", "新版本", "修复", md5);
        Intent install = awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK.length, size(install.getData()));
        // The second call finds a complete file with the right MD5 and installs it from disk, so
        // the server sees only one APK request.
        module.startNewUpdate(base + "/app.apk", "新版本", "修复", md5);
        assertEquals(install.getData(), awaitStarted().getData());
        assertEquals(1, ranges.size());
    }
}
