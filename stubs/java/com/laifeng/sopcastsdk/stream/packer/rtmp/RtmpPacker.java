// Stands in for the LaiFeng SopCast SDK's RTMP packer: keeps the audio parameters.
package com.laifeng.sopcastsdk.stream.packer.rtmp;

public class RtmpPacker {
    public int sampleRate;
    public int sampleSize;
    public boolean stereo;

    public void initAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }
}
