/*
 * Feeds NV21 camera frames to an H.264 encoder from MediaCodec, rotating, mirroring and repacking
 * each frame into the layout the encoder accepts. start configures the codec with the turned size
 * and picks semi-planar or planar input. putYUVData copies each frame and either encodes it at
 * once or queues it for a worker thread. encode converts the frame, reports it, queues it and
 * drains every ready output buffer to the handler. encode and stop share the codec under the
 * object's lock, so stop never releases it mid-frame; call start before putYUVData and stop last.
 */
package com.lantevex.www.btffmpeg;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H.264 encoding of NV21 camera frames with MediaCodec. Each frame is turned by the rotation (clockwise) and
 * mirrored when asked, handed to handleSrcData, and the encoded stream (codec config first) to handleDstData.
 */
@SuppressWarnings("deprecation")
public class BtAvcEncoder {
	private static final String MIME = "video/avc";

	/**
	 * Receives both sides of each frame: the converted input (sp 1 for NV12, 0 for I420, sized as
	 * the turned picture) and each encoded buffer.
	 */
	public interface OutputHandler {
		void handleSrcData(byte[] data, int length, int width, int height, int sp);
		void handleDstData(byte[] data, int length);
	}

	private final OutputHandler mHandler;
	private final int mWidth, mHeight, mFrameRate, mBitrate;
	/**
	 * Volatile because setHFlip can change it while the encoder thread reads it in convert and
	 * encode.
	 */
	private volatile int mRotation;
	private volatile boolean mHFlip = false;
	/**
	 * Chosen in start from the codec's color formats; decides which chroma layout convert writes.
	 */
	private boolean mSemiPlanar = true;
	private boolean mSync = false;
	private MediaCodec mCodec;
	private Thread mThread;
	private volatile boolean mRunning = false;
	/**
	 * Counts only frames actually queued to the codec and gives their presentation times.
	 */
	private long mFrameIndex = 0;
	/**
	 * Holds at most three frames waiting for the encoder thread; putYUVData drops any more.
	 */
	private final ArrayBlockingQueue<byte[]> mFrames = new ArrayBlockingQueue<byte[]>(3);

	/**
	 * Scans every listed codec and returns true at the first encoder for video/avc.
	 */
	public static boolean SupportAvcCodec() {
		for (int i = MediaCodecList.getCodecCount() - 1; i >= 0; i--) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			for (String type : info.getSupportedTypes()) {
				if (info.isEncoder() && type.equalsIgnoreCase(MIME))
					return true;
			}
		}
		return false;
	}

	/** width and height are the camera frame's; the encoded picture is turned by rotation. */
	public BtAvcEncoder(OutputHandler handler, int width, int height, int framerate, int bitrate, int rotation) {
		mHandler = handler;
		mWidth = width;
		mHeight = height;
		mFrameRate = framerate;
		mBitrate = bitrate;
		mRotation = rotation;
	}

	public void setHFlip(int rotation, boolean hflip) {
		mRotation = rotation;
		mHFlip = hflip;
	}

	private boolean turned() {
		return mRotation == 90 || mRotation == 270;
	}

	/** sync: encode in putYUVData's thread; otherwise on the encoder's own thread. */
	public void start(boolean sync) {
		try {
			mCodec = MediaCodec.createEncoderByType(MIME);
			int[] formats = mCodec.getCodecInfo().getCapabilitiesForType(MIME).colorFormats;
			// Semi-planar input is used only if the codec lists COLOR_FormatYUV420SemiPlanar;
			// otherwise planar (I420) input is assumed.
			mSemiPlanar = false;
			for (int f : formats)
				mSemiPlanar |= f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			// For rotation 90 or 270 the codec gets the swapped size, e.g. a 640x480 camera frame
			// with rotation 90 encodes as 480x640.
			MediaFormat format = MediaFormat.createVideoFormat(MIME, turned() ? mHeight : mWidth, turned() ? mWidth : mHeight);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mSemiPlanar
					? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
					: MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
			format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
			// A key frame every two seconds.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
			mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
			// mRunning stays false, so putYUVData ignores frames and stop has nothing to release.
			mCodec = null;
			return;
		}
		// mRunning is set only after the codec has started, so putYUVData accepts frames only
		// while a live codec exists.
		mSync = sync;
		mRunning = true;
		if (!sync) {
			mThread = new Thread(new Runnable() {
				public void run() {
					while (mRunning) {
						try {
							// The 100 ms timeout lets the loop notice mRunning cleared by stop
							// even when no frame arrives.
							byte[] frame = mFrames.poll(100, TimeUnit.MILLISECONDS);
							if (frame != null)
								encode(frame);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "BtAvcEncoder");
			mThread.start();
		}
	}

	public void stop() {
		// Clearing mRunning first makes putYUVData drop new frames and ends the worker loop within
		// one poll timeout; the join waits for the frame in progress.
		mRunning = false;
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException ignored) {
		}
		mThread = null;
		// Same lock as encode, so in sync mode a frame being encoded on the caller's thread
		// finishes before the codec is released.
		synchronized (this) {
			if (mCodec != null) {
				mCodec.stop();
				mCodec.release();
				mCodec = null;
			}
		}
	}

	/** Copies the frame; a full queue drops it. */
	public void putYUVData(byte[] nv21, int length) {
		// An NV21 frame needs width*height*3/2 bytes, e.g. 460800 for 640x480; shorter buffers are
		// ignored.
		if (!mRunning || length < mWidth * mHeight * 3 / 2)
			return;
		// Copied so the caller can reuse its buffer while the frame waits in the queue.
		byte[] frame = new byte[length];
		System.arraycopy(nv21, 0, frame, 0, length);
		if (mSync)
			encode(frame);
		else
			mFrames.offer(frame);
	}

	/** Index in a w x h plane of the source point shown at (x, y) of the turned, mirrored picture of width ow. */
	private int source(int x, int y, int w, int h, int ow) {
		// Mirroring is applied in output coordinates before the rotation mapping, so the shown
		// picture is flipped.
		if (mHFlip)
			x = ow - 1 - x;
		switch (mRotation) {
			// Clockwise: output (0,0) reads the bottom-left source point, e.g. w 640 and h 480
			// give index 479*640.
			case 90: return (h - 1 - x) * w + y;
			case 180: return (h - 1 - y) * w + (w - 1 - x);
			case 270: return x * w + (w - 1 - y);
			// Any rotation other than 90, 180 or 270 is treated as 0.
			default: return y * w + x;
		}
	}

	private byte[] convert(byte[] nv21) {
		// Both planes hold the same number of samples whatever the rotation, so out is always
		// width*height*3/2 bytes.
		int ow = turned() ? mHeight : mWidth, oh = turned() ? mWidth : mHeight, size = mWidth * mHeight;
		byte[] out = new byte[size * 3 / 2];
		for (int y = 0; y < oh; y++)
			for (int x = 0; x < ow; x++)
				out[y * ow + x] = nv21[source(x, y, mWidth, mHeight, ow)];
		for (int y = 0; y < oh / 2; y++)
			for (int x = 0; x < ow / 2; x++) {
				// Chroma uses the same mapping on the half-size grid; NV21 stores one V,U pair per
				// 2x2 block after the luma, so s is V and s+1 is U.
				int s = size + 2 * source(x, y, mWidth / 2, mHeight / 2, ow / 2), d = y * (ow / 2) + x;
				if (mSemiPlanar) {       // NV12: U then V
					out[size + 2 * d] = nv21[s + 1];
					out[size + 2 * d + 1] = nv21[s];
				} else {                 // I420: the U plane, then the V plane
					out[size + d] = nv21[s + 1];
					// The V plane starts a quarter of the luma size after the U plane.
					out[size + size / 4 + d] = nv21[s];
				}
			}
		return out;
	}

	/**
	 * Synchronized with stop so the codec is not released while a frame is being fed or drained.
	 */
	private synchronized void encode(byte[] nv21) {
		if (mCodec == null)
			return;
		byte[] frame = convert(nv21);
		// The converted frame is reported even if the codec then has no free input buffer.
		mHandler.handleSrcData(frame, frame.length, turned() ? mHeight : mWidth, turned() ? mWidth : mHeight, mSemiPlanar ? 1 : 0);
		// Waits at most 10 ms (10000 µs); on timeout the frame never reaches the codec and
		// mFrameIndex does not advance.
		int in = mCodec.dequeueInputBuffer(10000);
		if (in >= 0) {
			ByteBuffer buffer = mCodec.getInputBuffers()[in];
			buffer.clear();
			buffer.put(frame);
			// Presentation time in microseconds, e.g. the fourth queued frame at 30 fps gets
			// 3*1000000/30 = 100000.
			mCodec.queueInputBuffer(in, 0, frame.length, mFrameIndex++ * 1000000L / mFrameRate, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Drains without waiting until the codec has nothing more; negative codes such as a format
		// or buffer change are skipped, and codec config buffers are passed on like frames.
		for (int out; (out = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
			if (out < 0)
				continue;
			ByteBuffer buffer = mCodec.getOutputBuffers()[out];
			byte[] data = new byte[info.size];
			buffer.position(info.offset);
			buffer.get(data, 0, info.size);
			mCodec.releaseOutputBuffer(out, false);
			mHandler.handleDstData(data, info.size);
		}
	}
}
