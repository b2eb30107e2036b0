// Stands in for the LaiFeng SopCast SDK's RTMP packer: nothing is packed here, as the sender sends no media.
package com.laifeng.sopcastsdk.stream.packer.rtmp;

public class RtmpPacker {
    public void initAudioParams(int sampleRate, int sampleSize, boolean stereo) {
    }
}
