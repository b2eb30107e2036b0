// Stands in for Fresco's PriorityThreadFactory.
package com.facebook.imagepipeline.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int mThreadPriority;

    public PriorityThreadFactory(int threadPriority) {
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(() -> {
            try {
                Process.setThreadPriority(mThreadPriority);
            } catch (Throwable t) {
                // the priority is a hint only
            }
            runnable.run();
        });
    }
}
