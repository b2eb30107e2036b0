/*
 * Wraps one native object, reached through the long handle returned by bt_ffindev_new for a
 * filename, stream index and frame rate. Every public method passes that handle to its matching
 * native call. The video setters and getters cover the codec, origin format, pixel format and
 * size. The audio setters and getters cover the codec, sample rate and channel count. putVideo and
 * putAudio push byte buffers with an explicit length. release frees the native object once, and
 * finalize calls it as a backstop.
 */
package com.calrofen.ffmpeg;

public class BtFFInDev {
    /**
     * Pixel-format codes run from 0 to 11 and codec codes from 0 to 10, and each set uses 0 for
     * NONE. They are plain ints, so the setters pass any int to native code without a Java-side
     * range check.
     */
    public static final int BT_AV_PIX_FMT_NONE = 0;

    /*
     *  X,R,G,B
     */
    public static final int BT_AV_PIX_FMT_0RGB = 1;
    /*
     *  B,G,R,X
     */
    public static final int BT_AV_PIX_FMT_BGR0 = 2;
    /*
     *  X,B,G,R
     */
    public static final int BT_AV_PIX_FMT_0BGR = 3;
    /*
     *  R,G,B,X
     */
    public static final int BT_AV_PIX_FMT_RGB0 = 4;
    public static final int BT_AV_PIX_FMT_UYVY422 = 5;
    public static final int BT_AV_PIX_FMT_YUV422P16 = 6;
    public static final int BT_AV_PIX_FMT_YUV422P10 = 7;
    public static final int BT_AV_PIX_FMT_YUV420P = 8;
    public static final int BT_AV_PIX_FMT_NV12 = 9;
    public static final int BT_AV_PIX_FMT_NV21 = 10;
    public static final int BT_AV_PIX_FMT_YUYV422 = 11;

    /**
     * Codec codes form their own set, separate from the pixel-format codes above, so the same
     * number means different things in the two sets; for example, 4 is RGB0 as a pixel format but
     * PCM_S16LE as a codec.
     */
    public static final int BT_AV_CODEC_ID_NONE = 0;
    public static final int BT_AV_CODEC_ID_PCM_F32BE = 1;
    public static final int BT_AV_CODEC_ID_PCM_F32LE = 2;
    public static final int BT_AV_CODEC_ID_PCM_S16BE = 3;
    public static final int BT_AV_CODEC_ID_PCM_S16LE = 4;
    public static final int BT_AV_CODEC_ID_PCM_S24BE = 5;
    public static final int BT_AV_CODEC_ID_PCM_S24LE = 6;
    public static final int BT_AV_CODEC_ID_PCM_S32BE = 7;
    public static final int BT_AV_CODEC_ID_PCM_S32LE = 8;
    public static final int BT_AV_CODEC_ID_RAWVIDEO = 9;
    public static final int BT_AV_CODEC_ID_H264 = 10;

    /**
     * Fixed stream index codes, defined apart from both the format set and the codec set: audio is
     * 1 and video is 2.
     */
    public static final int BT_VIDEO_STREAM_INDEX = 2;
    public static final int BT_AUDIO_STREAM_INDEX = 1;
    /**
     * Zero means no native object, either because none was created or because release has run.
     * Calls made after release still go out, with 0 as the handle.
     */
    private long m_handle = 0;
    /**
     * The native call's return value becomes the handle as is, and the Java side does not check it
     * for zero.
     */
    public BtFFInDev(final String filename, int stream_index, int fps)
    {
        m_handle = bt_ffindev_new(filename,stream_index,fps);
    }
    public void setVideoCodec(int codecid)
    {
        bt_ffindev_set_video_codec(m_handle,codecid);
    }
    public int getVideoCodec()
    {
        return bt_ffindev_get_video_codec(m_handle);
    }
    public void setOriginFormat(int format)
    {
        bt_ffindev_set_origin_format(m_handle,format);
    }
    public int getOriginFormat()
    {
        return bt_ffindev_get_origin_format(m_handle);
    }
    public void setPixelFormat(int format)
    {
        bt_ffindev_set_pixel_format(m_handle,format);
    }
    public int getPixelFormat()
    {
        return bt_ffindev_get_pixel_format(m_handle);
    }
    /**
     * One native call sets both dimensions together, while getWidth and getHeight read them back
     * with separate calls.
     */
    public void setSize(int width,int height)
    {
        bt_ffindev_set_size(m_handle,width,height);
    }
    public int getWidth()
    {
        return bt_ffindev_get_width(m_handle);
    }
    public int getHeight()
    {
        return bt_ffindev_get_height(m_handle);
    }

    public void setAudioCodec(int codecid)
    {
        bt_ffindev_set_audio_codec(m_handle,codecid);
    }
    public int getAudioCodec()
    {
        return bt_ffindev_get_audio_codec(m_handle);
    }
    public void setSampleRate(int rate)
    {
        bt_ffindev_set_sample_rate(m_handle,rate);
    }
    public int getSampleRate()
    {
        return bt_ffindev_get_sample_rate(m_handle);
    }
    public void setChannelsPerFrame(int channels)
    {
        bt_ffindev_set_channels_per_frame(m_handle,channels);
    }
    public int getChannelsPerFrame()
    {
        return bt_ffindev_get_channels_per_frame(m_handle);
    }
    /**
     * The length is passed separately from the array, so it can be smaller than video.length.
     * Nothing on the Java side compares the two values.
     */
    public void putVideo(final byte[]        video,
                         int                 length)
    {
        bt_ffindev_put_video(m_handle, video, length);
    }

    public void putAudio(final byte[]        audio,
                         int                 length)
    {
        bt_ffindev_put_audio(m_handle,audio,length);
    }
    /**
     * Calling release more than once is harmless, because the handle is zeroed after the first
     * free and later calls skip the native free.
     */
    public void release()
    {
        if (m_handle != 0)
        {
            bt_ffindev_free(m_handle);
            m_handle = 0;
        }
    }
    /**
     * Frees the native object when the wrapper is garbage collected without an explicit release.
     * Because release zeroes the handle, a prior explicit release prevents a second free here.
     */
    @Override
    protected void finalize()
    {
        release();
    }
    /**
     * Each instance-level native method takes the handle as its first argument, and the Java code
     * passes m_handle unchanged.
     */
    protected native long bt_ffindev_new(final String filename, int stream_index, int fps);
    protected native void bt_ffindev_free(long handle);
    protected native void bt_ffindev_set_video_codec(long handle, int codecid);
    protected native int bt_ffindev_get_video_codec(long handle);
    protected native void bt_ffindev_set_origin_format(long handle, int format);
    protected native int bt_ffindev_get_origin_format(long handle);
    protected native void bt_ffindev_set_pixel_format(long handle, int format);
    protected native int bt_ffindev_get_pixel_format(long handle);

    protected native void bt_ffindev_set_size(long handle, int width, int height);
    protected native int bt_ffindev_get_width(long handle);
    protected native int bt_ffindev_get_height(long handle);

    protected native void bt_ffindev_set_audio_codec(long handle, int codecid);
    protected native int bt_ffindev_get_audio_codec(long handle);
    protected native void bt_ffindev_set_sample_rate(long handle, int rate);
    protected native int bt_ffindev_get_sample_rate(long handle);
    protected native void bt_ffindev_set_channels_per_frame(long handle, int channels);
    protected native int bt_ffindev_get_channels_per_frame(long handle);

    protected native void bt_ffindev_put_video(long handle,final byte[] video,int length);
    protected native void bt_ffindev_put_audio(long handle,final byte[] audio,int length);
}
