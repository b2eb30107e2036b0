// Stands in for the LaiFeng SopCast SDK's camera configuration.
package com.laifeng.sopcastsdk.configuration;

public final class CameraConfiguration {
    public enum Facing { FRONT, BACK }

    public final Facing facing;

    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
