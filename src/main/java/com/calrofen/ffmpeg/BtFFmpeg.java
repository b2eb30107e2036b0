/*
 * Static methods manage the native library and global state. ff_initialize loads the btffmpeg-jni
 * library before its first native call, ff_finalize tears that state down, and setLogLevel
 * forwards a level. Log lines go through handleLog to a single shared LogHandler. Each instance
 * holds a native handle used to start and stop a transcode.
 */
package com.calrofen.ffmpeg;

public class BtFFmpeg {

    public static void ff_initialize() {
        System.loadLibrary("btffmpeg-jni");
        bt_ff_initialize();
    }

    public static void ff_finalize(){
        bt_ff_finalize();
    }

    public static void setLogLevel(final int level) {
        bt_ff_setloglevel(level);
    }

    /**
     * One handler is shared by all instances. Each call to setLogHandler replaces it, and setting
     * it to null silences forwarding.
     */
    private static LogHandler g_logHandler;

    public static void setLogHandler(LogHandler logHandler) {
        g_logHandler = logHandler;
    }

    // forwards a log message to the registered handler, if any
    public static void handleLog(int level, String msg) {
        if (g_logHandler != null) {
            g_logHandler.handleLog(level, msg);
        }
    }

    private long m_handle = 0;
    public BtFFmpeg() {
        m_handle = bt_ffmpeg_new();
    }

    /**
     * Returns the native result unchanged, and the param string and gentype reach native code
     * without any checks.
     */
    public int startTransCode(final String param,
                              int gentype)
    {
        return bt_ffmpeg_start_transcode(m_handle,param,gentype);
    }
    public void stopTransCode()
    {
        bt_ffmpeg_stop_transcode(m_handle);
    }

    /**
     * Zeroing the handle makes a repeated release, or the later finalize call, skip the native
     * free.
     */
    public void release() {
        if (m_handle != 0) {
            bt_ffmpeg_free(m_handle);
            m_handle = 0;
        }
    }
    @Override
    protected void finalize() {
        release();
    }

    protected static native void bt_ff_setloglevel(final int level);
    protected static native void bt_ff_initialize();
    protected static native void bt_ff_finalize();

    protected native long bt_ffmpeg_new();
    protected native void bt_ffmpeg_free(long handle);
    protected native int bt_ffmpeg_start_transcode(long handle,final String param,int gentype);
    protected native void bt_ffmpeg_stop_transcode(long handle);

    public interface LogHandler {
        void handleLog(int level, String msg);
    }
}
