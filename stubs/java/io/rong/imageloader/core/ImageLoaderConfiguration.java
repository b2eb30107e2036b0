// Stands in for RongCloud's bundled image loader (io.rong.imageloader): wraps Universal Image Loader's ImageLoaderConfiguration.
package io.rong.imageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public final class ImageLoaderConfiguration {
    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration config) {
        this.config = config;
    }

    /**
     * Lacks threadPoolSize, diskCache, writeDebugLogs and other Universal Image Loader settings.
     */
    public static class Builder {
        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder b;

        public Builder(Context context) {
            b = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder threadPriority(int priority) { b.threadPriority(priority); return this; }
        public Builder denyCacheImageMultipleSizesInMemory() { b.denyCacheImageMultipleSizesInMemory(); return this; }
        public Builder memoryCache(MemoryCache cache) { b.memoryCache(cache); return this; }
        public Builder memoryCacheSize(int size) { b.memoryCacheSize(size); return this; }
        public Builder memoryCacheSizePercentage(int percent) { b.memoryCacheSizePercentage(percent); return this; }
        public Builder diskCacheSize(int size) { b.diskCacheSize(size); return this; }
        public Builder diskCacheFileCount(int count) { b.diskCacheFileCount(count); return this; }
        public Builder diskCacheFileNameGenerator(FileNameGenerator g) { b.diskCacheFileNameGenerator(g); return this; }
        /**
         * Null options throw here; Universal Image Loader's builder accepts null and uses its
         * defaults.
         */
        public Builder defaultDisplayImageOptions(DisplayImageOptions o) { b.defaultDisplayImageOptions(o.options); return this; }
        public ImageLoaderConfiguration build() { return new ImageLoaderConfiguration(b.build()); }
    }
}
