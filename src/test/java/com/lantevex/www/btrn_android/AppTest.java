/*
 * Checks, under Robolectric, the app's crash handler, which stores the crash text in shared
 * preferences and passes the crash on, and the lowercase hex output of App.getMD5.
 */
package com.lantevex.www.btrn_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantevex.www.btrn_android.wxapi.BTUncatchExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void crashHookStoresTheTraceAndHandsItOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The Application is created before the test body runs, so the crash handler is already
        // the default here.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BTUncatchExceptionHandler);

        Throwable[] handedOn = new Throwable[1];
        // A recorder is made the default before init, so the handler that init installs hands the
        // crash on to it, which assertSame checks.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        BTUncatchExceptionHandler.init(prefs);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The stored text starts with the message and then the exception's toString, with nothing
        // between them.
        assertTrue(prefs.getString("content", "").startsWith("boomjava.lang.RuntimeException: boom"));
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The MD5 of "abc", lowercase with no separators.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", App.getMD5("abc".getBytes()));
    }
}
