// Stands in for Fresco's ImagePipeline: loads an image (http, https, file, content) and decodes it with BitmapFactory.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class ImagePipeline {
    private final Context mContext;

    public ImagePipeline(Context context) {
        mContext = context;
    }

    /**
     * Nothing is fetched until subscribe, callerContext is ignored, and there is no cache,
     * resizing or postprocessing. Fresco starts the request here and serves repeat requests from
     * its caches.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest imageRequest, Object callerContext) {
        return new Fetch(imageRequest.getSourceUri());
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " for " + uri);
            return c.getInputStream();
        }
        if (scheme == null || "file".equals(scheme)) return new FileInputStream(uri.getPath());
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    private class Fetch implements DataSource<CloseableReference<CloseableImage>> {
        private final Uri mUri;
        private CloseableReference<CloseableImage> mResult;
        private boolean mFinished, mClosed;

        Fetch(Uri uri) {
            mUri = uri;
        }

        @Override
        public void subscribe(final DataSubscriber<CloseableReference<CloseableImage>> subscriber, Executor executor) {
            // Each subscribe opens and decodes the image again on the given executor, whereas
            // Fresco shares one fetch among all subscribers.
            executor.execute(() -> {
                Bitmap bitmap = null;
                Throwable failure = null;
                try (InputStream in = open(mUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) failure = new IOException("Cannot decode " + mUri);
                } catch (Throwable t) {
                    failure = t;
                }
                synchronized (this) {
                    mFinished = true;
                    if (failure == null) mResult = CloseableReference.of(new CloseableImage(bitmap));
                }
                if (failure == null) subscriber.onNewResult(this);
                else subscriber.onFailure(this);
            });
        }

        @Override public synchronized boolean isFinished() { return mFinished; }
        @Override public synchronized CloseableReference<CloseableImage> getResult() { return mResult; }

        @Override
        public synchronized boolean close() {
            if (mClosed) return false;
            mClosed = true;
            CloseableReference.closeSafely(mResult);
            mResult = null;
            return true;
        }
    }
}
