// Stands in for the LaiFeng SopCast SDK's RTMP sender: connects over TCP and reports to its listener.
package com.laifeng.sopcastsdk.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RtmpSender {
    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAddress;
    private OnSenderListener mListener;
    private volatile Socket mSocket;

    /** Nothing is sent past the handshake here: the media parameters go nowhere. */
    public void setVideoParams(int width, int height) {
    }

    public void setAudioParams(int sampleRate, int sampleSize, boolean stereo) {
    }

    public void setSenderListener(OnSenderListener listener) {
        mListener = listener;
    }

    public void setAddress(String url) {
        mAddress = url;
    }

    /** Connects on a worker thread to the URL's host and port (RTMP's 1935 by default), then sends the handshake's C0 and C1. */
    public void connect() {
        if (mListener != null) mListener.onConnecting();
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    URI uri = new URI(mAddress);
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write(3);
                    out.write(new byte[1536]);
                    out.flush();
                    mSocket = socket;
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean connected = ok;
                mMain.post(new Runnable() {
                    public void run() {
                        if (mListener == null) return;
                        if (connected) mListener.onConnected();
                        else mListener.onPublishFail();
                    }
                });
            }
        }, "RtmpSender").start();
    }

    public void stop() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (Exception ignored) {
        }
        mSocket = null;
    }
}
