// Stands in for Fresco's DataSource.
package com.facebook.datasource;

import java.util.concurrent.Executor;

/**
 * Fresco's own interface declares more methods, such as hasFailed and getProgress.
 */
public interface DataSource<T> {
    boolean isFinished();

    T getResult();

    boolean close();

    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
