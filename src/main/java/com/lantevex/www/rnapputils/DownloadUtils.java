/*
 * Fetches an APK over HTTP into the app's external Downloads folder, naming it by the URL's last
 * path segment, and opens the system installer for it. checkLocalApk shows a progress dialog on
 * the UI thread and does the MD5 check and the download on a new thread. It then returns to the UI
 * thread to dismiss the dialog and either launch the install or show a failure toast. download
 * reports failure as false and md5Of as an empty string instead of throwing.
 */
package com.lantevex.www.rnapputils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads an APK into the app's download folder, unless a file with the given MD5 is already there, and
 * starts its install. The title and description show while it downloads.
 */
public class DownloadUtils {
    /**
     * Used for the dialog, the storage folder, the file provider and starting the installer.
     */
    private final Activity activity;

    public DownloadUtils(Activity activity) {
        this.activity = activity;
    }

    public void checkLocalApk(final String url, final String title, final String desc, final String md5) {
        activity.runOnUiThread(() -> {
            final ProgressDialog dialog = ProgressDialog.show(activity, title, desc);
            new Thread(() -> {
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
                // A null or empty md5 skips verification: no local file is reused and any
                // downloaded file is accepted.
                boolean check = md5 != null && !md5.isEmpty();
                boolean found = check && md5Of(file).equals(md5);
                // Short-circuits: a matching local file skips the download; otherwise the
                // downloaded file must match the MD5 when one is given.
                final boolean ok = found || (download(url, file) && (!check || md5Of(file).equals(md5)));
                // A failed or mismatching file is removed so a later call does not reuse it.
                if (!ok) file.delete();
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    if (ok) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 lets no file URI leave the app
                            // The authority is the package name plus ".fileprovider" and must
                            // match a provider declared for the app.
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        activity.startActivity(installIntent);
                    } else {
                        Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }).start();
        });
    }

    private static boolean download(String url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure.
            if (conn.getResponseCode() != 200) return false;
            // Overwrites any existing file; both streams close even on error.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String md5Of(File file) {
        // An empty string for a missing file, which never equals a non-empty md5.
        if (!file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
            // Compared by exact string equality, so the given md5 must be written the same way
            // toHexString writes it.
            return RNUpdateModule.toHexString(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
