// Stands in for RongCloud's bundled image loader (io.rong.imageloader): wraps Universal Image Loader's DisplayImageOptions.
package io.rong.imageloader.core;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * Only six options can be set; Universal Image Loader's builder also has bitmapConfig,
     * imageScaleType and more.
     */
    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int resId) { b.showImageOnLoading(resId); return this; }
        public Builder showImageForEmptyUri(int resId) { b.showImageForEmptyUri(resId); return this; }
        public Builder showImageOnFail(int resId) { b.showImageOnFail(resId); return this; }
        public Builder cacheInMemory(boolean on) { b.cacheInMemory(on); return this; }
        public Builder cacheOnDisk(boolean on) { b.cacheOnDisk(on); return this; }
        public Builder displayer(BitmapDisplayer displayer) { b.displayer(displayer); return this; }
        public DisplayImageOptions build() { return new DisplayImageOptions(b.build()); }
    }
}
