// Stands in for the LaiFeng SopCast SDK's video configuration (size and bitrate range in kbps).
package com.laifeng.sopcastsdk.configuration;

public final class VideoConfiguration {
    public final int width;
    public final int height;
    public final int minBps = 300;
    public final int maxBps = 800;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private int width = 360;
        private int height = 640;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
