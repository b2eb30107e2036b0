// Stands in for Fresco's BaseBitmapDataSubscriber.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BaseBitmapDataSubscriber implements DataSubscriber<CloseableReference<CloseableImage>> {
    @Override
    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Unlike Fresco, whose base subscriber closes the data source after its final result, this
        // stub closes only the image reference.
        if (!dataSource.isFinished()) return;
        CloseableReference<CloseableImage> ref = dataSource.getResult();
        try {
            onNewResultImpl(ref != null && ref.get() != null ? ref.get().getUnderlyingBitmap() : null);
        } finally {
            CloseableReference.closeSafely(ref);
        }
    }

    @Override
    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
        try {
            onFailureImpl(dataSource);
        } finally {
            dataSource.close();
        }
    }

    protected abstract void onNewResultImpl(Bitmap bitmap);

    protected abstract void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource);
}
