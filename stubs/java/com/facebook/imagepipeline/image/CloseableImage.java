// Stands in for Fresco's CloseableImage (here always a decoded bitmap).
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

import java.io.Closeable;

public class CloseableImage implements Closeable {
    private Bitmap mBitmap;

    public CloseableImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public synchronized Bitmap getUnderlyingBitmap() {
        return mBitmap;
    }

    @Override
    public synchronized void close() {
        mBitmap = null;
    }
}
