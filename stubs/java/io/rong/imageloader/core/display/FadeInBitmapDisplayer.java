// Stands in for RongCloud's bundled image loader (io.rong.imageloader): Universal Image Loader's FadeInBitmapDisplayer.
package io.rong.imageloader.core.display;

public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {
    public FadeInBitmapDisplayer(int durationMillis) {
        super(durationMillis);
    }
}
