// Stands in for RongCloud's bundled image loader (io.rong.imageloader): Universal Image Loader's LruMemoryCache.
package io.rong.imageloader.cache.memory.impl;

public class LruMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
