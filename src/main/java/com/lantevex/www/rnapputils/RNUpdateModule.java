/*
 * Exposes to React Native a version check and an in-app APK update. checkVersion starts a
 * background thread that fetches an XML manifest and reports the description, download URL and MD5
 * through callbacks. startUpdate then either hands the URL to another app or starts a download
 * thread. That thread resumes a partial file with an HTTP Range request and checks the MD5 before
 * asking the main-thread handler to launch the package installer. A progress dialog is refreshed
 * once a second by a timer posting to the same handler, and locking on the module keeps at most
 * one check and one download thread alive.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class RNUpdateModule extends ReactContextBaseJavaModule {


    private final String TAG = "RNUpdateModule";
    /**
     * Set by the dialog's cancel button on the UI thread and read by the download loop and the
     * handler; volatile so those threads see the change without locking.
     */
    volatile boolean cancelDownload = false;
    /**
     * Expected full size and bytes saved so far, written by the download thread and read by the
     * main-thread handler to draw progress.
     */
    volatile long apkSize = 0;
    volatile long currentSize = 0;
    Timer timer;
    /**
     * Filled by the check thread from the manifest; APKurl and md5 are what successCallback
     * receives.
     */
    List<String> descriptions;
    String APKurl ;
    String md5;
    int localVersion;
    int newVersion;
    /**
     * Running worker threads, or null; each thread clears its own field under the module lock when
     * it ends, so the next call can start a new one.
     */
    checkThread mCheckThread = null;
    DownloadThread mDownloadThread = null;
    ProgressBar bar;
    AlertDialog updateDialog;
    DownloadUtils downloadUtils;

    /**
     * Distinct what codes for the handler; the three error codes all get the same cleanup of
     * dismissing the dialog and stopping the progress timer.
     */
    private final int UPDATE_ERROR_CREATE_FILE = 0x22;
    private final int UPDATE_ERROR_NETWORK    = 0x33;
    private final int UPDATE_ERROR_MD5CHECK   = 0x44;
    private final int UPDATE_START_INSTALL    = 0x55;
    private final int UPDATE_DOWNLOAD_PROGRESS = 0x77;

    /**
     * Bound to the main looper, so the dialog, bar and install launch are only touched on the UI
     * thread although messages come from worker and timer threads.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_ERROR_CREATE_FILE:
                    if (updateDialog != null) {
                        updateDialog.dismiss();

                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                case UPDATE_ERROR_MD5CHECK:
                    if (updateDialog != null) {
                        updateDialog.dismiss();

                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;

                case UPDATE_ERROR_NETWORK:
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    break;
                case UPDATE_START_INSTALL:
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // A cancel pressed after the file was verified still stops the install.
                    if (cancelDownload) {
                        break;
                    }
                    // msg.obj is the verified APK file posted by md5CheckInstall.
                    Uri uri = Uri.fromFile((File) msg.obj);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 lets no file URI leave the app
                        uri = FileProvider.getUriForFile(getReactApplicationContext(), getReactApplicationContext().getPackageName() + ".fileprovider", (File) msg.obj);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    Activity activity = getCurrentActivity(); // none when the download ends in the background
                    // Starting from the application context is why FLAG_ACTIVITY_NEW_TASK is added
                    // above.
                    if (activity != null) activity.startActivity(installIntent);
                    else getReactApplicationContext().startActivity(installIntent);
                    break;
                case UPDATE_DOWNLOAD_PROGRESS:
                    if (bar != null) {
                        bar.setMax((int) apkSize);
                        bar.setProgress((int) currentSize);
                        // The percentage is computed in long before dividing, e.g. 2,500,000 of
                        // 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50; while apkSize is
                        // still 0 the text is left alone to avoid dividing by zero.
                        if (apkSize > 0 && updateDialog != null) {
                            String tip = String.format("正在下载...(%d%%)",
                                    (int)((currentSize * 100) / apkSize));
                            updateDialog.setMessage(tip);
                        }
                    }
                    // Stops the ticks once every byte is counted or the user cancelled; an apkSize
                    // of 0, meaning the size is not yet known, never counts as done.
                    if ((apkSize > 0 && apkSize == currentSize) || cancelDownload) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
            }
        }
    };


    public RNUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }





    @Override
    public String getName() {

        return "RNUpdateModule";
    }


    /**
     * Lazily builds one DownloadUtils bound to the activity current at the first call; later calls
     * reuse it with their own arguments.
     */
    @ReactMethod
    public void startNewUpdate(String url, String title, String desc, String md5) {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils(getCurrentActivity());
        }

        downloadUtils.checkLocalApk(url, title, desc, md5);
    }





    /**
     * Runs on the UI thread because it may show a dialog or start an activity. With an MD5 it
     * downloads in-app; with a null or empty MD5 it sends the URL to whatever app handles
     * ACTION_VIEW, and does nothing when no activity is current.
     */
    @ReactMethod
    public void startUpdate(final String APKURL,final String md5){
        final RNUpdateModule module = this;
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                if (md5 != null && !md5.isEmpty()) {
                    cancelDownload =false;
                    synchronized(RNUpdateModule.this) {
                        // A running download is not restarted; the dialog is simply shown again
                        // over the same thread.
                        if(null != RNUpdateModule.this.mDownloadThread) {
                            alertWithProgressBar("正在下载...");
                        } else {
                            RNUpdateModule.this.mDownloadThread = new DownloadThread(module,APKURL,md5);
                            RNUpdateModule.this.mDownloadThread.start();
                            alertWithProgressBar("正在下载...");
                        }
                    }

                }else{

                    Activity activity = getCurrentActivity();

                    if(activity != null) {
                        Uri uri = Uri.parse(APKURL);
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        activity.startActivity(intent);
                    }
                }


            }
        });
    }




    /**
     * A call while a check runs is ignored, and a call while a download runs only reshows the
     * progress dialog, so in both cases neither callback fires.
     */
    @ReactMethod
    public void checkVersion(final String updateUrl,final Callback successCallback, final Callback errorCallback ){
        final RNUpdateModule module = this;
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                synchronized(RNUpdateModule.this) {
                    if(null == RNUpdateModule.this.mCheckThread) {
                        if(null != RNUpdateModule.this.mDownloadThread) {
                            alertWithProgressBar("正在下载...");
                        } else {
                            RNUpdateModule.this.mCheckThread = new checkThread(module,updateUrl,successCallback,errorCallback);
                            RNUpdateModule.this.mCheckThread.start();
                        }
                    }
                }
            }
        });

    }

    class checkThread extends Thread {
        RNUpdateModule mHost;
        String updateUrl;
        Callback successCallback,errorCallback;

        public checkThread(RNUpdateModule host,String updateUrl,Callback successCallback,Callback errorCallback) {
            mHost = host;
            this.updateUrl = updateUrl;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        private void realRun() {
            try {
                URL url = new URL(updateUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30000);
                // Any status other than 200 is reported to errorCallback with its code, and the
                // body is not read.
                if (conn.getResponseCode() == 200){
                    InputStream inputStream = conn.getInputStream();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream,"UTF-8");
                    int eventType = parser.getEventType();
                    descriptions = new ArrayList<String>();
                    // Walks pull events until END_DOCUMENT, acting only on start tags named ver,
                    // desc, url and md5.
                    while (eventType != parser.END_DOCUMENT){
                        switch (eventType){
                            case XmlPullParser.START_DOCUMENT:
                                Log.i(TAG,"检查更新：开始解析xml文件");
                                break;
                            case XmlPullParser.START_TAG:
                                if ("ver".equals(parser.getName())){
                                    // The version text is parsed as a double and truncated, so
                                    // "12.9" becomes 12. An installed versionCode equal or higher
                                    // reports to errorCallback and returns before any success.
                                    newVersion = (int)Double.parseDouble(parser.nextText());
                                    localVersion = getPackageInfo(getReactApplicationContext()).versionCode;
                                    if (localVersion >= newVersion){
                                        errorCallback.invoke("已是最新版了哦~");
                                        return;
                                    }
                                }else if ("desc".equals(parser.getName())){
                                    String desc = parser.nextText();
                                    descriptions.add(desc);
                                }else if ("url".equals(parser.getName())){
                                    APKurl = parser.nextText();
                                }else if ("md5".equals(parser.getName())){
                                    md5=parser.nextText();

                                }
                        }
                        eventType = parser.next();
                    }
                    // Joins the descriptions with newlines, e.g. ["Fix A", "Add B"] gives "Fix
                    // A\nAdd B", and none gives an empty string; without a ver tag, success is
                    // reported whatever the versions.
                    String describution = descriptions.isEmpty() ? "" : descriptions.get(0);
                    for (int i = 1;i<descriptions.size();i++){
                        describution+="\n";
                        describution+=descriptions.get(i);
                    }
                    successCallback.invoke(describution,APKurl,md5);
                }else{
                    errorCallback.invoke("HTTP错误:"+conn.getResponseCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UPDATE_ERROR_CREATE_FILE);
                errorCallback.invoke("检测更新失败");

            }
        }

        @Override
        public void run() {
            realRun();
            // Clearing the field under the same lock that checkVersion takes lets the next call
            // start a fresh check.
            synchronized(mHost) {
                mHost.mCheckThread = null;
            }
        }
    }

    /**
     * Returns null if the lookup throws, and a caller that then reads a field from it throws in
     * turn.
     */
    private static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }



    private static final char[] HEX_DIGITS =
            { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Writes each byte as two lowercase hex digits, high nibble first: 0xAF becomes "af", and a
     * 16-byte digest becomes 32 characters. The masks drop the sign extension of negative bytes.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length;i++){
            sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    class DownloadThread extends Thread {
        private String ApkUrlString,md5OnServer;
        private RNUpdateModule mHost;


        public DownloadThread(RNUpdateModule host,String ApkUrl,String md5) {
            mHost = host;
            ApkUrlString = ApkUrl;
            md5OnServer = md5; // 服务器上MD5拟提供的
        }


        private void realRun() {
            try {
                Log.i(TAG, "新线程:开启一条新线程，， ");
                URL downloadUrl = new URL(ApkUrlString);
                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");

                File file = getFile(ApkUrlString);

                // An existing file is taken as an earlier partial download, and its length becomes
                // the resume offset; e.g. 3,000,000 saved bytes requests "bytes=3000000-".
                if (file.exists()) {
                    currentSize = file.length();
                    if (currentSize > 0) {
                        Log.i(TAG, "断点续传开始位置：" + currentSize);
                        conn.setRequestProperty("Range", "bytes=" + currentSize + "-");
                    }

                } else {
                    currentSize = 0;

                }
                // Immediate tick so the bar shows the resumed amount before the timer's first
                // second passes.
                handler.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
                int code = conn.getResponseCode();

                // 416 means the server cannot satisfy the range, as when the saved file already
                // holds the whole APK, so the file is verified as it stands and no body is read.
                if (code == 416) {
                    this.md5CheckInstall(file);
                }
                Log.i(TAG, "code:" + code);


                if (code == 200 || code == 206) {
                    //200:网络文件大小，206:本地文件大小+网络文件大小
                    if (code == 200) {
                        apkSize = conn.getContentLength();
                        currentSize = 0; // the whole file comes again: start it afresh
                    }
                    // A partial response's Content-Length covers only the rest, so the saved bytes
                    // are added: 3,000,000 saved plus 2,000,000 sent gives 5,000,000.
                    if (code == 206) {
                        apkSize = conn.getContentLength() + currentSize;
                    }
                    Log.i(TAG, "APK大小" + apkSize);
                    Log.i(TAG, "文件大小" + file.length());

                    InputStream is = conn.getInputStream();

                    if (is != null) {
                        // Appends only for 206; for 200 the file is overwritten from the start,
                        // matching the reset of currentSize to 0.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file, code == 206)) {
                            byte[] buffer = new byte[8096];
                            int length;
                            Log.i(TAG, "下载:开始下载" );

                            while ((length = is.read(buffer)) != -1){
                                // Cancel is checked before each write, and breaking leaves the
                                // partial file on disk for a later resume.
                                if (cancelDownload) {
                                    break;
                                }
                                fileOutputStream.write(buffer,0,length);
                                currentSize+=length;
                            }



                            fileOutputStream.flush();

                            fileOutputStream.close();
                            Log.i(TAG, "下载：下载中止" );
                            Log.i(TAG, "开始MD5校验" );
                            // With no Content-Length (-1) the whole body has come once the stream ends; the MD5 check tells.
                            if (currentSize == apkSize || (conn.getContentLength() < 0 && !cancelDownload)){
                                md5CheckInstall(file);
                            }

                        } catch (Exception e){
                            Log.d(TAG, "错误：打开存储卡失败，请插入存储卡");
                            handler.sendEmptyMessage(UPDATE_ERROR_CREATE_FILE);
                            e.printStackTrace();
                        }
                    }

                    if (is != null) {
                        is.close();

                    }
                }

                Log.i(TAG, "文件大小" + file.length());




            } catch (Exception e) {
                // Failures outside the file block, such as a malformed URL or a failed connection
                // or response, post UPDATE_ERROR_NETWORK.
                e.printStackTrace();
                handler.sendEmptyMessage(UPDATE_ERROR_NETWORK);
                Log.d(TAG, "错误：请检查网络设置！");


            }

        }



        @Override
        public void run() {
            realRun();
            // Clears the slot under the module lock so that startUpdate and checkVersion stop
            // treating a download as running.
            synchronized(mHost) {
                mHost.mDownloadThread = null;
            }
        }

        private String getFilePath(String url){

            return url.substring(url.lastIndexOf("/"),url.length());
        }

        /**
         * Saves under the external storage root, so the same URL always maps to the same file,
         * which is what lets resuming work.
         */
        private File getFile(String url){
            return new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),getFilePath(url));
        }



        /**
         * Hashes the file in 4 KB chunks and compares the lowercase hex digest with the server
         * value using equals, so the server MD5 must be lowercase. A match posts the file for
         * install, and a mismatch deletes it so the next attempt starts from byte 0. Read errors
         * are only printed.
         */
        private void md5CheckInstall(File file){
            MessageDigest msgMd5;
            try {
                msgMd5 = MessageDigest.getInstance("MD5");
                InputStream md5In = new FileInputStream(file);
                byte[] md5FileInput = new byte[4096];
                int numRead = 0;
                while ((numRead = md5In.read(md5FileInput)) > 0) {
                    msgMd5.update(md5FileInput, 0, numRead);
                }
                String localMD5 = toHexString(msgMd5.digest());


                md5In.close();
                if (localMD5.equals(md5OnServer)) {
                    Message msg = Message.obtain(handler,UPDATE_START_INSTALL , file);
                    handler.sendMessage(msg);
                } else {
                    file.delete();
                    handler.sendEmptyMessage(UPDATE_ERROR_MD5CHECK);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * Wraps a horizontal bar in a full-width layout with 30-pixel side margins and stores the bar
     * in the field the handler updates; each call replaces that field.
     */
    public View initProgressBar(){

        bar = new ProgressBar(getCurrentActivity(), null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout layout = new LinearLayout(getCurrentActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30,0,30,0);
        layout.setLayoutParams(layoutParams);
        bar.setLayoutParams(layoutParams);
        layout.addView(bar);
        return layout;
    }



    /**
     * Shows the dialog on the current activity and stores it for the handler to update and
     * dismiss. Both buttons close it, but only the negative one sets cancelDownload, so the
     * positive one leaves the download running unseen.
     */
    public void alertWithProgressBar(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle("在线更新");
        builder.setMessage(message);
        builder.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDownload = true;
            }
        });
        builder.setView(initProgressBar());
        updateDialog = builder.show();



        // Creates the once-a-second timer only if none exists, so reshowing the dialog adds no
        // second tick source; the handler cancels and nulls it when done.
        if (timer == null) {
            timer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(UPDATE_DOWNLOAD_PROGRESS);
                }
            };
            timer.schedule(task, 1000, 1000);
            //由handler 负责UI
        }

    }


}
