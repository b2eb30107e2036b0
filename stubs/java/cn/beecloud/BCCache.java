// Stands in for BeeCloud's BCCache: the SDK's worker thread.
package cn.beecloud;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BCCache {
    public static ExecutorService executorService = Executors.newSingleThreadExecutor();
}
