// Stands in for Fresco's CloseableReference.
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableReference<T extends Closeable> implements Closeable {
    private T mValue;

    private CloseableReference(T value) {
        mValue = value;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<>(value);
    }

    public synchronized T get() {
        return mValue;
    }

    /**
     * This close only drops the value, whereas Fresco closes the value once its last reference is
     * closed.
     */
    @Override
    public synchronized void close() {
        mValue = null;
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) ref.close();
    }
}
