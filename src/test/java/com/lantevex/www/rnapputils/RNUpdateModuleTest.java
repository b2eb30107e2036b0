package com.lantevex.www.rnapputils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.lantevex.www.btrn_android.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

/** RNUpdateModule against an update server the test runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RNUpdateModuleTest {
    private static final byte[] APK = new byte[20000];
    private HttpServer server;
    private String base, md5;
    private volatile boolean honourRange = true;
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private RNUpdateModule module;

    @Before
    public void start() throws Exception {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
        md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK));
        activity = Host.start();
        module = Host.module(RNUpdateModule.class);
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/new.xml", ex -> reply(ex.getResponseBody(), ex, 200, xml(versionCode + 1)));
        server.createContext("/same.xml", ex -> reply(ex.getResponseBody(), ex, 200, xml(versionCode)));
        server.createContext("/gone.xml", ex -> reply(ex.getResponseBody(), ex, 404, new byte[0]));
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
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
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        out.write(body);
        ex.close();
    }

    private byte[] xml(int ver) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><ver>" + ver + "</ver><desc>修复</desc><desc>提速</desc><url>"
                + base + "/app.apk</url><md5>" + md5 + "</md5></update>").getBytes(StandardCharsets.UTF_8);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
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
        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(APK, 0, length);
        }
        return file;
    }

    @Test
    public void checkVersionAnswersNewerLatestAndHttpError() throws Exception {
        List<Object[]> ok = Collections.synchronizedList(new ArrayList<>());
        List<Object[]> err = Collections.synchronizedList(new ArrayList<>());
        module.checkVersion(base + "/new.xml", ok::add, err::add);
        await(() -> ok.size() == 1 && module.mCheckThread == null);
        assertArrayEquals(new Object[]{"修复\n提速", base + "/app.apk", md5}, ok.get(0));
        module.checkVersion(base + "/same.xml", ok::add, err::add);
        await(() -> err.size() == 1 && module.mCheckThread == null);
        assertArrayEquals(new Object[]{"已是最新版了哦~"}, err.get(0));
        module.checkVersion(base + "/gone.xml", ok::add, err::add);
        await(() -> err.size() == 2);
        assertArrayEquals(new Object[]{"HTTP错误:404"}, err.get(1));
    }

    @Test
    public void startUpdateOpensBrowserOrResumesDownloadChecksAndInstalls() throws Exception {
        module.startUpdate(base + "/app.apk", "");
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(base + "/app.apk"), browser.getData());

        File file = partial(5000);
        module.startUpdate(base + "/app.apk", md5);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("在线更新", shadowOf(dialog).getTitle().toString());
        Intent install = awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("bytes=5000-", ranges.get(0));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wholeFileAnswerReplacesThePartialOneAndBadMd5InstallsNothing() throws Exception {
        honourRange = false;
        File file = partial(5000);
        module.startUpdate(base + "/app.apk", md5);
        awaitStarted();
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

        await(() -> module.mDownloadThread == null);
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
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        module.startNewUpdate(base + "/app.apk", "新版本", "修复", md5);
        assertEquals(install.getData(), awaitStarted().getData());
        assertEquals(1, ranges.size());
    }
}
