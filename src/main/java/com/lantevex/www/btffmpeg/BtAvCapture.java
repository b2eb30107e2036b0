/*
 * Captures camera preview frames and microphone PCM, pushes both into a named ffmpeg input device,
 * and runs a transcoder that publishes the result as FLV to the publish URL. The caller attaches a
 * SurfaceView or TextureView, sets the size and URL, then calls startCapture. That call opens the
 * camera, the device, the transcoder and audio at once. Preview and the transcode start only in
 * initCamera, once a surface exists, and restart on every surface size change. Video goes either
 * through the hardware AVC encoder, whose output returns through handleDstData, or as raw NV21
 * straight into the device, while a separate thread pushes audio. Screenshots are built from the
 * encoder's source callback on a worker thread.
 */
package com.lantevex.www.btffmpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.calrofen.ffmpeg.BtFFInDev;
import com.calrofen.ffmpeg.BtFFmpeg;

import java.util.List;

//Video Capture
@SuppressWarnings("deprecation")
public class BtAvCapture
	implements SurfaceHolder.Callback,
		    TextureView.SurfaceTextureListener,
		    BtAvcEncoder.OutputHandler
{
	private final String TAG = "BtAvCapture";
	
	/**
	 * Each constructed instance takes the next value, so device names differ between instances.
	 */
	private static int  g_avcaptureIndex = 0;
	
	private SurfaceView mSurfaceview = null;
	private TextureView mTextureView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceTexture mTextureSurface = null;

	private Camera mCamera = null;
	private String mPublishUrl = null;
	private int mCameraIndex = 0;
	/**
	 * Compared against CameraInfo.facing. Value 1 is treated as the mirrored camera when the
	 * encoder's flip is set.
	 */
	private int mCameraPosition = 0;      //default camera
	/**
	 * configCamera looks for a supported preview size with exactly this width.
	 */
	private int mVideoWidth = 640;
	private int mVideoHeight = 480;
	private int mFrameRate = 15;
	/**
	 * Surface callbacks set these first. configCamera then overwrites them with the preview size
	 * the camera actually holds, and the encoder and device sizes use that value.
	 */
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	/**
	 * Only setPreview reads the display rotation. With a TextureView, the previous value stays,
	 * which is 0 by default.
	 */
	private int mRotation = 0;
	private byte[] m_h264buf = null;
	/**
	 * startCapture defers initCamera until this is true.
	 */
	private Boolean mSurfaceCreated = false;
	/**
	 * True between startPreview and stopPreview. initCamera uses it to tear down before
	 * restarting, and setCameraPosition uses it to decide whether to resume.
	 */
	private Boolean mInPreview = false;

	/**
	 * Chooses between the hardware encoder path and the raw NV21 path for the whole capture.
	 */
	private boolean m_supportAvcEncoder = false;   //is hardware encode supported ?
	private BtAvcEncoder m_avcEncoder = null;

	/**
	 * The same name is given to BtFFInDev and to the transcoder's -i argument, which is how the
	 * transcoder finds this device.
	 */
	private String m_devname = null;
	private BtFFmpeg m_ffmpeg = null;
	private BtFFInDev m_ffindev = null;

	//for audio capture
	private static int sampleRateInHz = 44100;
	/**
	 * initCamera declares 2 channels per frame and PCM_S16LE to the device, which matches stereo
	 * and 16-bit here.
	 */
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // stereo input
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int  audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * Minimum size reported by getMinBufferSize. It is also the length of every read in the audio
	 * thread.
	 */
	private int bufferSizeInBytes = 0;
	private AudioRecord audioRecord = null;
	private Thread audioRecordThread = null;

	private volatile long mAudioTimestamp = 0;
	private volatile long mVideoTimestamp = 0;
	/**
	 * Loop flag for the audio thread. Being volatile, the false written by stopCapture is seen by
	 * that thread.
	 */
	private volatile Boolean isAudioRecord = false;

	/**
	 * A handler receives null when a newer request replaces it before a shot arrives, and
	 * otherwise receives the bitmap.
	 */
	public interface ScreenShotHandler {
	    abstract void handleScreenShot(Bitmap bitmap);
	}
	
	private CaptureShotThread mCaptureShotThread = null;
	private ScreenShotHandler mScreenShotHandler = null;

	private static BtAvCapture gInstance = null;
	/**
	 * Lazily creates one shared instance. The public constructor still allows further instances,
	 * each with its own device name.
	 */
	public static synchronized BtAvCapture instance()
	{
		if(gInstance == null)
			gInstance = new BtAvCapture();
		return gInstance;
	}

	public BtAvCapture() {
		m_devname = String.format("BtAvCapture_%d", g_avcaptureIndex++);
		m_supportAvcEncoder = BtAvcEncoder.SupportAvcCodec();
	}

	/**
	 * Returns the TextureView when one is attached, otherwise the SurfaceView, which may be null.
	 */
	public View currentPreview() {
		if(mTextureView != null)
			return mTextureView;
		else
			return mSurfaceview;
	}
	
	
	/**
	 * Detaches the old view's listener or callback so that its later events no longer reach this
	 * object. The camera is left as it is.
	 */
	private void clearPreview() {
		if (mTextureView != null) {
			mTextureView.setSurfaceTextureListener(null);
			mTextureView = null;
			mTextureSurface = null;
		}

		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(this);
			mSurfaceHolder = null;
			mPreviewWidth = 0;
			mPreviewHeight = 0;
			mSurfaceCreated = false;
		}

		mSurfaceview = null;
	}

	/**
	 * A null view stops capture. Otherwise the texture, if already available, marks the surface as
	 * created, so a later startCapture can initialise at once instead of waiting for
	 * onSurfaceTextureAvailable.
	 */
	public void setTexture(Context context, TextureView view) 
	{
		clearPreview();
		
		mTextureView = view;
		if (mTextureView == null) {
			stopCapture();
		} else {
			mTextureView.setSurfaceTextureListener(this);
			// These sizes are provisional until configCamera reads back the camera's preview size.
			mPreviewWidth = mTextureView.getWidth();
			mPreviewHeight = mTextureView.getHeight();
			mTextureSurface = mTextureView.getSurfaceTexture();
			if(mTextureSurface != null) 
				mSurfaceCreated = true;

			else
				mSurfaceCreated = false;
			// With a camera already open, only the preview output is rebound here. Reconfiguration
			// waits for the size callbacks.
			if (mCamera != null) {
				try {
					mCamera.setPreviewTexture(mTextureSurface);

				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}
			
			
		}
	}


	public void setPreview(Context context, SurfaceView view) {
		clearPreview();
		
		mSurfaceview = view;
		if (mSurfaceview == null) {
			stopCapture();
		} else {
			WindowManager winmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Stored for adjustCameraOrientation, which maps it to degrees.
			mRotation = winmgr.getDefaultDisplay().getRotation();
			mSurfaceHolder = mSurfaceview.getHolder();
			mPreviewWidth = mSurfaceview.getWidth();
			mPreviewHeight = mSurfaceview.getHeight();
			// Stays false until surfaceCreated fires for this holder.
			mSurfaceCreated = false;
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			if (mCamera != null) {
				try {
					mCamera.setPreviewDisplay(mSurfaceHolder);

				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Takes effect at the next configCamera. An open camera keeps its current size until then.
	 */
	public void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	public void setPublishUrl(String url) {
		mPublishUrl = url;
	}

	/**
	 * Opens the first camera whose facing equals position and records its index. If none matches,
	 * or opening it throws, camera 0 is opened instead, so the facing can differ from the one
	 * requested. Returns null only if that fallback also fails. Example: back at index 0, front at
	 * index 1, and position 1 gives index 1.
	 */
	private Camera cameraWithPosition(int position) {
		Camera result = null;

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();

		for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			if (cameraInfo.facing == position) {
				mCameraIndex = cameraIndex;
				try {
					result = Camera.open(cameraIndex);
					if (result != null) {
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		mCameraIndex = 0;
		try {
			result = Camera.open(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * With no open camera, only the position is stored for the next startCapture. Otherwise the
	 * camera is swapped and reconfigured in place. The position changes only if a camera opened,
	 * and the encoder and transcoder are not recreated.
	 */
	public void setCameraPosition(int position)
	{
		if(mCameraPosition != position) 
		{
			if (mCamera == null) {
				mCameraPosition = position;
			} else {
				// The callback is cleared before release, so no frame arrives for a released
				// camera.
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;

				mCamera = cameraWithPosition(position);
				if (mCamera != null) {
					try {

						if (mTextureSurface != null)
							mCamera.setPreviewTexture(mTextureSurface);
						else
							mCamera.setPreviewDisplay(mSurfaceHolder);

					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					// Installs fresh callback buffers and the preview callback on the new camera.
					configCamera();
					int rotation = cameraRotation();
					mCameraPosition = position;
					if(m_avcEncoder != null)
						m_avcEncoder.setHFlip(rotation, 1 == mCameraPosition);

					if (mInPreview == true) {
						mCamera.startPreview();
					}
				}
			}
		}
	}

	/**
	 * Any position other than 1 switches to 1, and 1 switches to 0.
	 */
	public void swapCameraPosition() {

		if (mCameraPosition != 1)
			setCameraPosition(1);
		else {
			setCameraPosition(0);
		}
	}

	/**
	 * Does nothing while a camera is open. If no camera can be opened, nothing else is created,
	 * audio included.
	 */
	public void startCapture() {
		if (mCamera == null) {
			mCamera = cameraWithPosition(mCameraPosition);
			if (mCamera != null)
			{
				try {
					if(mTextureSurface != null)
						mCamera.setPreviewTexture(mTextureSurface);
					else
						mCamera.setPreviewDisplay(mSurfaceHolder);
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				synchronized (this) {
					if (m_supportAvcEncoder == true) {
						m_ffindev = new BtFFInDev(m_devname, 1, 5);
					} else {
						m_ffindev = new BtFFInDev(m_devname, 1, 1);
					}

					m_ffmpeg = new BtFFmpeg();
				}
				
				// Without a surface yet, initCamera runs later from surfaceChanged or
				// onSurfaceTextureAvailable.
				if(mSurfaceCreated == true)
					initCamera();

				//1. 音频输入流程
				//Audio
				bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
				// Audio recording starts here whether or not video init has run. Its samples go to
				// the device created just above.
				audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
				        audioFormat, bufferSizeInBytes);
				audioRecord.startRecording();

				// Set before the thread starts, so the loop sees true on its first check.
				isAudioRecord = true;

				audioRecordThread = new Thread(new AudioRecordThread());
				audioRecordThread.start();
			}
		}
	}

	/**
	 * Teardown order: camera, then audio stop, flag clear and join, then the encoder, and finally
	 * the device and transcoder under the lock. Every step checks for null, so repeated calls are
	 * harmless.
	 */
	public void stopCapture() {
		if(mCamera != null)
		{
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
	        mCamera.release();
	        mCamera = null;
	        mInPreview = false;
		}

		if(audioRecord != null){
		    // Stopping first lets a blocked read() return, so the loop can observe the cleared
		    // flag.
		    audioRecord.stop();
		}

		isAudioRecord = false;
		if(audioRecordThread != null){
		    try{
		        // Waits until the thread's last putAudio has finished before the device is
		        // released below.
		        audioRecordThread.join();
		    }catch(Exception ex)
		    {
		    	Log.w(TAG, ex.getMessage());
		    }
		}

		if(audioRecord != null)
		{
		    audioRecord.release();
		    audioRecord = null;
		}

		// The encoder's thread takes the lock below to hand over each frame, so the encoder is
		// stopped before it is taken.
		if(m_avcEncoder != null)
			m_avcEncoder.stop();

		synchronized(this) {
	        if(m_avcEncoder != null) {
	        	m_avcEncoder = null;
	        }

			if(m_ffindev != null) {
				m_ffindev.release();
				m_ffindev = null;
			}

			if(m_ffmpeg != null) {
				// The transcode is stopped before release, so it no longer reads from the device
				// being freed.
				m_ffmpeg.stopTransCode();
				m_ffmpeg.release();
				m_ffmpeg = null;
			}
		}
	}

	/**
	 * When capture started before the texture existed, this is where preview and streaming begin.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface,
			int width, int height) {
		mTextureSurface = surface;
		mSurfaceCreated = true;

		if (mCamera != null) {
			try {
				Log.i(TAG,"onSurfaceTextureAvailable");
				mCamera.setPreviewTexture(mTextureSurface);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
			initCamera();
		}
	}

	/**
	 * Any size change rebuilds the preview, encoder and transcode through initCamera.
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
			int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		if (mCamera != null)
			initCamera();
	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture. Capture is fully stopped and
	 * needs startCapture again.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mSurfaceCreated = false;
		stopCapture();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

	/**
	 * initCamera is not called here. surfaceChanged follows creation and starts the preview.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 当系统调用的Surface被创建的时候，Surface随之被启动
		mSurfaceHolder = holder;
		mSurfaceCreated = true;
		if (mCamera != null) {
			try {
				Log.i(TAG,"SurfaceHolder.Callback：surface Created");
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Called at least once after surfaceCreated. Every call restarts the pipeline at the new size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		if (mCamera != null)
			initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		stopCapture();
	}

	/**
	 * Converts the display rotation to degrees and combines it with the sensor orientation to set
	 * the display orientation of mCamera, which must be open. Example: back sensor 90 at
	 * ROTATION_0 gives (90-0+360)%360 = 90. Front sensor 270 at ROTATION_90 gives (270+90)%360 =
	 * 0, then (360-0)%360 = 0.
	 */
	private int adjustCameraOrientation(int cameramIndex) {
		int degrees = 0;

		switch (mRotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameramIndex, info);

		int cameraOrientation;

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// front camera: compensate for the mirror
			cameraOrientation = (info.orientation + degrees) % 360;
			cameraOrientation = (360 - cameraOrientation) % 360;

		} else {
			cameraOrientation = (info.orientation - degrees + 360) % 360;
		}

		mCamera.setDisplayOrientation(cameraOrientation);

		return cameraOrientation;
	}

	/**
	 * Depends only on the sensor orientation, not on the display. Sensor 90 gives 270, and sensor
	 * 0 gives 0 because of the modulo.
	 */
	private int cameraRotation() {
		int rotation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraIndex, info);
		rotation = (360 - info.orientation) % 360;
		return rotation;
	}

	/**
	 * Preview width is always mVideoWidth. Height is the first listed height for that width,
	 * replaced if mVideoHeight appears later for that width. Example: requested 640x480 with sizes
	 * 640x360 and 640x480 gives 360, then 480. With no size of that width, height falls back to
	 * mVideoHeight.
	 */
	private void configCamera() {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewFormat(ImageFormat.NV21);

			List<Camera.Size> pictureSizes = mCamera.getParameters().getSupportedPictureSizes();
			List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();  //supported preview sizes
			List<Integer> previewFormats = mCamera.getParameters().getSupportedPreviewFormats();
			List<Integer> previewFrameRates = mCamera.getParameters().getSupportedPreviewFrameRates();
			
			int i = 0;
			for(i = 0; i < pictureSizes.size(); ++i) {
				Camera.Size psize = pictureSizes.get(i);
				Log.i(TAG, "PictrueSize,width: " + psize.width + ", height: " + psize.height);
			}

			int width = mVideoWidth;
			int height = 0;
			for(i = 0; i < previewSizes.size(); ++ i) {
				Camera.Size psize = previewSizes.get(i);
				if(psize.width == width) {
					if(height == 0)
						height = psize.height;
					else if(psize.height == mVideoHeight)
						height = psize.height;
				}

				Log.i(TAG, "PreviewSize,width: " + psize.width + ", height: " + psize.height);
			}

			for(i = 0; i < previewFormats.size(); ++ i) {
				Integer pf = previewFormats.get(i);
				Log.i(TAG, "previewformates: " + pf.toString());
			}

			// Picks the supported rate closest to mFrameRate, and ties keep the earlier entry.
			// Example: rates 10, 20 and 30 with 15 requested give 10.
			int framerate = 0;
			int bestfrdiff = 9999;
			for(i = 0; i < previewFrameRates.size(); ++ i) {
				Integer fr = previewFrameRates.get(i);
				int diff = Math.abs(fr - mFrameRate);
				if(diff < bestfrdiff) {
					bestfrdiff = diff;
					framerate = fr;
				}
				Log.i(TAG, "previewFrameRates: " + fr.toString());
			}

			if(height == 0)
				height = mVideoHeight;
			if(framerate == 0)
				framerate = mFrameRate;

			parameters.setPreviewSize(width, height);
			parameters.setPictureSize(width, height);
			parameters.setPreviewFrameRate(framerate);

			adjustCameraOrientation(mCameraIndex);
			// focus modes
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			try {
				mCamera.setParameters(parameters);
			} catch (Exception e) {
				// A camera that refuses them keeps its own; the buffers and the encoder follow
				// what is read back below.
				Log.w(TAG, e.getMessage());
			}
			// The buffer size and all later stages use the size the camera reports, not the one
			// requested.
			Camera.Size csize = mCamera.getParameters().getPreviewSize();
			mPreviewHeight = csize.height;
			mPreviewWidth = csize.width;

			// NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes.
			int bufSize = mPreviewWidth
					* mPreviewHeight
					* ImageFormat.getBitsPerPixel(ImageFormat.NV21)
					/ 8;

			// Three buffers circulate. When all three are held, the camera drops frames until one
			// is returned.
			for(i=0; i<3; ++i)
				mCamera.addCallbackBuffer(new byte[bufSize]);
			mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the whole pipeline. It needs m_ffmpeg and m_ffindev, which exist whenever mCamera
	 * is non-null, because only startCapture opens a camera from a closed state.
	 */
	private void initCamera() {
		if (mCamera != null)
		{
			if(mInPreview == true) {
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.stopPreview();
				mInPreview = false;
				// The encoder is replaced below. It is stopped outside the lock, which its thread
				// takes to hand over each frame.
				if(m_avcEncoder != null)
					m_avcEncoder.stop();

				synchronized(this) {
					m_ffmpeg.stopTransCode();
				}
			}
			// Reconfigures before startPreview, so the new size and buffers are in place for the
			// first frame.
			configCamera();
			
			mCamera.startPreview();
			mInPreview = true;
			Camera.Size csize = mCamera.getParameters().getPictureSize();
			Log.i("BtAvCaptureinitCamera", "after setting, pictruesize:width: " + csize.width
					+ " height: " + csize.height);
			Log.i("BtAvCaptureinitCamera", "after setting, previewformate is "
								+ mCamera.getParameters().getPreviewFormat());
			Log.i("BtAvCaptureinitCamera", "after setting, previewframetate is "
						+ mCamera.getParameters().getPreviewFrameRate());


			// Sensor-based rotation, which the encoder and the software transpose both use.
			int rotation = cameraRotation();
			// Used by the hardware encoder. The command line separately asks for 400k.
			int bitrate = 400000;
			int framerate = mFrameRate;

			synchronized (this) {
				String transpose = "";
				String vcodec = null;
				int outwidth = mPreviewWidth;
				int outheight = mPreviewHeight;
				// Encoder path: NV21 frames go to the encoder through putYUVData, and the encoded
				// H.264 comes back through handleDstData into the device. The transcoder copies
				// that stream. The output size is swapped, so a 640x480 preview gives -s 480x640.
				if(m_supportAvcEncoder == true) {
					// android device doesn't support yuv420p directly used by libx264. 
					m_h264buf = new byte[outwidth * outheight * 3 / 2];
					//use MediaCodec to encode .h264 stream avc format
					m_avcEncoder = new BtAvcEncoder(this, outwidth, outheight, framerate, bitrate, rotation);
					m_avcEncoder.setHFlip(rotation, 1 == mCameraPosition);
					m_avcEncoder.start(false);

					vcodec = "copy";
					outwidth = mPreviewHeight;
					outheight = mPreviewWidth;
					
					m_ffindev.setVideoCodec(BtFFInDev.BT_AV_CODEC_ID_H264); //h264
				}
				else {
					// Software path: the device receives NV21 and ffmpeg encodes it with libx264.
					// Rotation 90 adds transpose=1 and 270 adds transpose=2. Any other value adds
					// no filter, but the dimensions are still swapped.
					m_ffindev.setOriginFormat(BtFFInDev.BT_AV_PIX_FMT_NV21);

					vcodec = "libx264";
					if (rotation == 90)
						transpose = "-vf transpose=1";
					else if (rotation == 270)
						transpose = "-vf transpose=2";
					outwidth = mPreviewHeight;
					outheight = mPreviewWidth;
					m_ffindev.setVideoCodec(BtFFInDev.BT_AV_CODEC_ID_RAWVIDEO);
				}

				m_ffindev.setPixelFormat(BtFFInDev.BT_AV_PIX_FMT_YUV420P);
				m_ffindev.setSize(mPreviewWidth, mPreviewHeight);
				m_ffindev.setAudioCodec(BtFFInDev.BT_AV_CODEC_ID_PCM_S16LE);
				m_ffindev.setSampleRate(sampleRateInHz);
				m_ffindev.setChannelsPerFrame(2);

				// Example with the encoder at 640x480 and 15 fps: -f btffindev -i BtAvCapture_0
				// -vcodec copy -b:v 400k -r:v 15 -s 480x640 ... -f flv followed by the URL. A null
				// URL is formatted as the text null.
				String cmdline = String.format(
						"-f btffindev -i %s %s -vcodec %s -b:v %dk -r:v %d -s %dx%d -preset ultrafast -acodec aac -framerate %d -f flv %s",
						m_devname, transpose, vcodec, 400, framerate, outwidth,	outheight, framerate,
						mPublishUrl);
				m_ffmpeg.startTransCode(cmdline, 0);

			}
		}
	}

	/**
	 * Frames from a camera other than the current one are dropped without requeueing their buffer.
	 * Otherwise a frame goes to the encoder when present, else raw to the device.
	 */
	Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			synchronized (this) {
				if(mCamera != camera)
					return;

				if (m_avcEncoder != null)
					m_avcEncoder.putYUVData(data, data.length);
				else if (m_ffindev != null) {
					mVideoTimestamp = System.nanoTime();
					m_ffindev.putVideo(data, data.length);
				}
			}
			// Returns the buffer to the camera. Without this, callbacks stop once the three
			// buffers are used.
			camera.addCallbackBuffer(data);
		}
	};

	/**
	 * A shot thread starts only when a request is pending and none is running. Later frames are
	 * ignored until that thread clears its reference.
	 */
	@Override
	public void handleSrcData(byte[] data, int length, int width, int height, int sp) {
		synchronized (this) {
			if(mScreenShotHandler != null) {
				if(mCaptureShotThread==null) {
					mCaptureShotThread = new CaptureShotThread(this, data, length, width, height, sp);
					mCaptureShotThread.start();
				}
			}
		}
	}

	/**
	 * Encoded output from the encoder goes into the device, but only while the device exists.
	 */
	@Override
	public void handleDstData(byte[] data, int length) {

		synchronized (this) 
		{
			if(m_ffindev != null) {
				m_ffindev.putVideo(data, length);
			}
		}
	}

	/**
	 * Returns false when no camera is open. A still-pending handler is answered with null and
	 * replaced. The bitmap is produced only from handleSrcData.
	 */
	public boolean takeScreenShot(ScreenShotHandler handler) {
		boolean success = true;
		if(mCamera == null)
			return false;
		
		synchronized (this) {
			if(mScreenShotHandler != null) {
				mScreenShotHandler.handleScreenShot(null);
			}
			
			mScreenShotHandler = handler;
		}
		
		return success;
	}
	
	
	/**
	 * Converts one copied source frame to an ARGB bitmap, hands it to the pending handler, then
	 * clears the host's shot state.
	 */
	class CaptureShotThread extends Thread {
		BtAvCapture mHost;
		byte[] mData;
		int mWidth;
		int mHeight;
		int mSP;
		
		public CaptureShotThread(BtAvCapture host, byte[] data,
					int length, int width, int height, int sp) {
			mHost = host;
			mData = new byte[length];
			// The copy lets the caller reuse its buffer as soon as the constructor returns.
			System.arraycopy(data, 0, mData, 0, length);
			mWidth = width;
			mHeight = height;
			mSP = sp;
		}
		
		
		// NV12SP
		private void decodeNV12SP(int[] rgbBuf, byte[] yuv420sp, int width, int height) {
		    final int frameSize = width * height;
		 
		    if (rgbBuf == null)
		      throw new NullPointerException("buffer 'rgbBuf' is null");
		    if (rgbBuf.length < frameSize)
		      throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length +
		                                         " < minimum " + frameSize);
		 
		    if (yuv420sp == null)
		      throw new NullPointerException("buffer 'yuv420sp' is null");
		    if (yuv420sp.length < frameSize * 3/2)
		      throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length +
		                                         " < minimum " + frameSize * 3 / 2);
		 
		    int i = 0, y = 0;
		    int uvp = 0, u = 0, v = 0;
		    int y1192 = 0, r = 0, g = 0, b = 0;
		 
		    for (int j = 0, yp = 0; j < height; j++)
		    {
		        // Luma rows j and j+1 share one interleaved chroma row of width bytes. Example:
		        // 4x2 gives frameSize 8, and both rows start chroma at offset 8.
		        uvp = frameSize + (j >> 1) * width;
		        u = 0;
		        v = 0;
		        
		        for (i = 0; i < width; i++, yp++)
		        {
		            // Luma is offset by 16 and clamped at 0.
		            y = (0xff & ((int) yuv420sp[yp])) - 16;
		            if (y < 0) y = 0;
		            
		            // One chroma pair is read for every two pixels, and the odd pixel reuses it.
		            if ((i & 1) == 0)
		            {
		                v = (0xff & yuv420sp[uvp++]) - 128;
		                u = (0xff & yuv420sp[uvp++]) - 128;
		            }
		 
		            // Fixed point with 10 fractional bits. The clamp 262143 is 2^18-1, so >>10
		            // yields 0..255. Example: y=219 with neutral chroma gives 1192*219=261048,
		            // which becomes 254.
		            y1192 = 1192 * y;
		            r = (y1192 + 1634 * u);
		            g = (y1192 - 833 * u - 400 * v);
		            b = (y1192 + 2066 * v);
		 
		            r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
		            g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
		            b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
		 
		            // Opaque alpha, with R, G and B packed into a single int per pixel.
		            rgbBuf[yp] = 0xff000000 | ((r >> 10) & 0xff) << 16 | ((g >> 10) & 0xff) << 8  | ((b >> 10) & 0xff);
		        }
		    }
		}
		
		// NV12P
		private void decodeNV12P(int[] rgbBuf, byte[] yuv420sp, int width, int height) {
		    final int frameSize = width * height;
		 
		    if (rgbBuf == null)
		      throw new NullPointerException("buffer 'rgbBuf' is null");
		    if (rgbBuf.length < frameSize)
		      throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length +
		                                         " < minimum " + frameSize);
		 
		    if (yuv420sp == null)
		      throw new NullPointerException("buffer 'yuv420sp' is null");
		    if (yuv420sp.length < frameSize * 3/2)
		      throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length +
		                                         " < minimum " + frameSize * 3 / 2);
		 
		    int i = 0, y = 0;
		    int up = 0, vp = 0, u = 0, v = 0;
		    int y1192 = 0, r = 0, g = 0, b = 0;
		 
		    // The two chroma planes are quarter-size with rows hw bytes long. Example: 4x4 gives
		    // frameSize 16, hw 2 and uvsize 4, so row j=2 reads at up=18 and vp=22.
		    int hw = width / 2;
		    int uvsize = frameSize / 4;
		    
		    for (int j = 0, yp = 0; j < height; j++)
		    {
		        u = 0;
		        v = 0;
		        // first chroma plane follows the luma, the second follows the first
		        up = frameSize + (j >> 1) * hw;
		        vp = up + uvsize;
		        
		        for (i = 0; i < width; i++, yp++)
		        {
		            y = (0xff & ((int) yuv420sp[yp])) - 16;
		            if (y < 0) y = 0;
		            
		            if ((i & 1) == 0)
		            {
		                v = (0xff & yuv420sp[up++]) - 128;
		                u = (0xff & yuv420sp[vp++]) - 128;
		            }
		 
		            y1192 = 1192 * y;
		            r = (y1192 + 1634 * u);
		            g = (y1192 - 833 * u - 400 * v);
		            b = (y1192 + 2066 * v);
		 
		            r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
		            g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
		            b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
		 
		            rgbBuf[yp] = 0xff000000 | ((r >> 10) & 0xff) << 16 | ((g >> 10) & 0xff) << 8  | ((b >> 10) & 0xff);
		        }
		    }
		}
		

		@Override
		public void run() {
			int[] rgbbuf = new int[mWidth * mHeight];
			// A non-zero mSP selects the interleaved layout, and zero selects the planar one.
			if(mSP != 0)
				decodeNV12SP(rgbbuf, mData, mWidth, mHeight);
			else
				decodeNV12P(rgbbuf, mData, mWidth, mHeight);
			
			Bitmap bmp = Bitmap.createBitmap(rgbbuf, mWidth, mHeight,  Bitmap.Config.ARGB_8888);
			mData = null;
			
			ScreenShotHandler handler = null;
			// The handler is taken and the thread reference cleared under the host's lock, so the
			// next source frame can start a new shot.
			synchronized (mHost) {
				if(mHost.mScreenShotHandler != null) {
					handler = mHost.mScreenShotHandler;
					mHost.mScreenShotHandler = null;
				}
				mHost.mCaptureShotThread = null;
			}
			
			if(handler != null) {
				// Called outside the lock. The bitmap is recycled right after return, so a handler
				// that keeps it must copy it first.
				handler.handleScreenShot(bmp);
			}
			
			bmp.recycle();
		}
	}

	/**
	 * Reads chunks of bufferSizeInBytes until the flag is cleared. Only ERROR_INVALID_OPERATION
	 * results are skipped.
	 */
	class AudioRecordThread implements Runnable{

        public void run() {
            byte[] audiodata = new byte[bufferSizeInBytes];
            while(isAudioRecord == true){
                int readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                if(AudioRecord.ERROR_INVALID_OPERATION != readsize) {
                	// Samples reach the device only while it exists. Each delivery stamps the
                	// audio time.
                	synchronized (this) {
        				if(m_ffindev != null) {
        					mAudioTimestamp = System.nanoTime();
        					m_ffindev.putAudio(audiodata, readsize);	
        				}
        			}
                }
            }
        }

    }

}
