// Stands in for RongCloud's bundled image loader (io.rong.imageloader): Universal Image Loader's Md5FileNameGenerator.
package io.rong.imageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
