/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler that was there before. When a thread dies with an exception, it joins the message and
 * stack trace into one string and logs the value App.getMD5 returns for that string. It saves the
 * text under "content" in the SharedPreferences given to init. It then passes the exception to the
 * earlier handler, or ends the process if there was none.
 */
package com.lantevex.www.btrn_android.wxapi;

import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.lantevex.www.btrn_android.App;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class BTUncatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mExceptionHandler;
    private String TAG = "BTUncatchExceptionHandler";
    static String exceptionInfo = null;
    String logid;
    SharedPreferences m_sp;
    byte[] data;

    // CONSTRUCT

    private BTUncatchExceptionHandler() {
    }

    private BTUncatchExceptionHandler(SharedPreferences mSp) {
        m_sp = mSp;
    }

    /**
     * Reads the current default before replacing it, so a second call chains a new instance in
     * front of the first.
     */
    public static void init(SharedPreferences m_sp) {
        BTUncatchExceptionHandler exceptionHandler = new BTUncatchExceptionHandler(m_sp);
        exceptionHandler.mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    // UNCATCH EXCEPTION
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
            // A null message is concatenated as the text "null" ahead of the trace.
            exceptionInfo =ex.getMessage()+stacktrace;

            if(exceptionInfo != null) {
                data = exceptionInfo.getBytes();
                logid = App.getMD5(exceptionInfo.getBytes());
                Log.d(TAG, logid);

                // LOCAL SAVE
                SharedPreferences.Editor editor = m_sp.edit();
                App.getMD5((logid + "YOUR_LOG_SALT").getBytes());
                editor.putString("content", exceptionInfo);
                // commit writes synchronously, so the text is stored before the process goes down.
                editor.commit();
            }

            if (mExceptionHandler != null) {
                mExceptionHandler.uncaughtException(thread, ex);
            } else {
                Log.w(TAG, "uncaughtException no default handler, exit");
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }
    }
}
