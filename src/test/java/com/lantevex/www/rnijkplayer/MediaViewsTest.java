/*
 * Drives the native media views through their React Native view managers inside Robolectric, with
 * shadowed camera, microphone, codecs and media player in place of a device. Each test builds a
 * view with create, feeds it props built by props, and runs posted main-looper work with idle,
 * idleFor or await. It then checks what came out: FLV bytes written by the capture view, player
 * states posted to JSHost, requested permissions, a local socket, and the live view's children.
 * start resets the capture singleton, the recorded JS events and the camera list before every
 * test, so no test sees another's capture or events.
 */
package com.lantevex.www.rnijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.JSHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantevex.www.btffmpeg.BtAvCapture;
import com.lantevex.www.btrn_android.Host;
import com.lantevex.www.btrn_android.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaViewsTest {
    /**
     * Granted before capture starts, and compared in this order with what the live view asks the
     * user for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Holds the FLV outputs and the clip files; JUnit makes a new folder for each test and deletes
     * it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    /**
     * Given to every createView call, built on the host's context with this test's activity.
     */
    private ThemedReactContext context;

    /**
     * JSHost.clear drops events left by earlier tests, so states and JSHost.last see only this
     * test's events. The two cameras registered here let facing 0 and facing 1 both open.
     */
    @Before
    public void start() throws ReflectiveOperationException {
        // the capture singleton reads the device's encoders when made: each test's is made anew, as in a new process
        Field capture = BtAvCapture.class.getDeclaredField("gInstance");
        capture.setAccessible(true);
        // A static field is set with a null target object.
        capture.set(null, null);
        activity = Host.start();
        context = new ThemedReactContext(Host.context(), activity);
        JSHost.clear();
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) { // ids 0 (back) and 1 (front), sensors turned a quarter
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * The cast is unchecked, so V is chosen by the variable the caller assigns to, and a wrong
     * type fails with ClassCastException at that assignment. Adding the view to the activity's
     * content attaches it to a window and lays it out at width by height.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V create(ViewManager<View> manager, int width, int height) {
        V view = (V) manager.createView(context);
        activity.addContentView(view, new FrameLayout.LayoutParams(width, height));
        return view;
    }

    private static ViewManager<View> manager(String name) {
        return Host.viewManager(name);
    }

    /**
     * Builds a props map from alternating key and value arguments. Integer goes in as int and
     * Boolean as boolean; anything else, null included, goes through putString, so props("start",
     * null) stands for a prop that was removed. An odd argument count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static ReadableMap props(Object... kv) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (kv[i + 1] instanceof Integer) map.putInt(k, (Integer) kv[i + 1]);
            else if (kv[i + 1] instanceof Boolean) map.putBoolean(k, (Boolean) kv[i + 1]);
            else map.putString(k, (String) kv[i + 1]);
        }
        return map;
    }

    /**
     * Runs every task already due on the main looper without moving the clock; delayed work needs
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 500 times, 10 ms apart (about 5 seconds), and runs main-looper tasks between
     * checks so work posted from background threads lands. The test fails if the condition is
     * still false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the state string of each topIjkPlayerEvent recorded for this view tag, in the order
     * JSHost.named returns them; events of other views are skipped.
     */
    private static List<String> states(int viewTag) {
        List<String> states = new ArrayList<>();
        for (JSHost.Event e : JSHost.named("topIjkPlayerEvent"))
            if (e.viewTag == viewTag) states.add(((ReadableMap) e.data).getString("state"));
        return states;
    }

    /** A microphone handing out silence at its own pace, whole frames as on a device (Robolectric's own gives 44100 Hz stereo an odd buffer). */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * Any rate, channel count and format gets 4096 bytes, a whole number of 16-bit stereo
         * frames (4096 / 4 = 1024).
         */
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return 4096;
        }

        /**
         * Writes nothing, so the caller's buffer keeps its zeros (silence). The 20 ms sleep paces
         * the reads, and returning size reports every read as full.
         */
        @Implementation
        protected int native_read_in_byte_array(byte[] b, int offset, int size, boolean blocking) throws InterruptedException {
            Thread.sleep(20);
            return size;
        }
    }

    /** RNAvCapture pushing to a file: the camera hands it frames until JS stops it; what it wrote. */
    private byte[] push(int frames) throws Exception {
        // Camera and microphone permissions are granted before the view is created.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        ViewManager<View> m = manager("RNAvCapture");
        RNAvCapture view = create(m, 320, 240);
        File flv = new File(tmp.getRoot(), "push.flv");
        // start true comes in the same batch as url and sizes, so capture begins on this one
        // update; facing 0 is the back camera registered in start.
        m.updateProperties(view, props("url", flv.getPath(), "facing", 0, "vwidth", 320, "vheight", 240, "start", true));
        idle();
        // the window hands the preview its surface only now, after capture started
        TextureView preview = (TextureView) view.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
        preview.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surface, 640, 480); // and a layout pass resizes it
        Field field = BtAvCapture.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        // The camera is read from the capture singleton, so frames go to the camera the capture
        // opened.
        Camera camera = (Camera) field.get(BtAvCapture.instance());
        // Frames are fed only once the preview is running.
        assertTrue(shadowOf(camera).isPreviewing());
        Thread.sleep(200); // the microphone's first samples come before the first frame
        // The buffer holds one YUV 4:2:0 frame at the camera's current preview size: a full luma
        // plane plus quarter-size chroma, width * height * 3 / 2. For example, 320x240 gives
        // 115200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frames; i++) {
            // Each frame gets its own fill value (0, 12, 24, ...), so frames that follow each
            // other differ.
            Arrays.fill(frame, (byte) (i * 12));
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(10);
        }
        // Stopping through props must release the camera and finish the file before the file is
        // read.
        m.updateProperties(view, props("start", false));
        idle();
        assertTrue(shadowOf(camera).isReleased());
        byte[] data = Files.readAllBytes(flv.toPath());
        // An FLV file begins with the three signature bytes F, L, V.
        assertEquals("FLV", new String(data, 0, 3, StandardCharsets.ISO_8859_1));
        return data;
    }

    /** How many FLV tags of the type (8 audio, 9 video) the file holds. */
    private static int tags(byte[] flv, int type) {
        int n = 0;
        // p starts at 13, past the 9-byte header and the 4-byte previous-tag-size after it. Each
        // tag is 11 header bytes, then its data (size as a big-endian 24-bit value at offsets 1 to
        // 3), then a 4-byte back pointer, hence 15 + size. Example: a tag of 6 data bytes at 13
        // moves p to 34. The loop stops once fewer than 11 bytes remain.
        for (int p = 13; p + 11 <= flv.length; p += 15 + ((flv[p + 1] & 255) << 16 | (flv[p + 2] & 255) << 8 | flv[p + 3] & 255))
            n += flv[p] == type ? 1 : 0;
        return n;
    }

    @Test
    @Config(shadows = Microphone.class)
    public void avCaptureEncodesCameraFramesIntoFlvAtUrlUntilStopped() throws Exception {
        byte[] data = push(20);
        // the 320x240 camera picture turned a quarter, as the sensor's orientation asks
        assertEquals(240, metadata(data, "width"), 0);
        assertEquals(320, metadata(data, "height"), 0);
        assertEquals(1 + 20 + 1, tags(data, 9)); // the decoder configuration, every frame, the end of the sequence
        // The silent microphone must still produce audio tags.
        assertTrue(tags(data, 8) > 0);
    }

    /** A camera that refuses the parameters it is given and keeps its own (640x480), handing out a copy of them as a device does. */
    @Implements(Camera.class)
    public static class RefusingCamera extends ShadowCamera {
        /**
         * Every attempt to apply a size or other parameters throws, so capture has to go on with
         * what getParameters reports.
         */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            throw new RuntimeException("setParameters failed");
        }

        /**
         * Returns a fresh copy through flatten and unflatten, so changes made to the returned
         * object never reach the shadow's stored parameters.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters copy = Camera.getEmptyParameters();
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    @Test
    @Config(shadows = {Microphone.class, RefusingCamera.class})
    public void avCaptureEncodesTheFramesOfACameraThatRefusesItsParameters() throws Exception {
        byte[] data = push(20);
        assertEquals(480, metadata(data, "width"), 0); // the camera's own 640x480, turned a quarter
        assertEquals(1 + 20 + 1, tags(data, 9));
    }

    /** A device's H.264 encoder: its parameter sets (baseline, 240x320) for the first frame, then a picture for each frame. */
    private static final byte[] PARAMETER_SETS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x0d, (byte) 0xda, 0x0f, 0x0a, 0x64,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] PICTURE = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};

    @Test
    @Config(shadows = Microphone.class)
    public void avCaptureCopiesADeviceEncodersStreamIntoFlv() throws Exception {
        // Registers a video/avc encoder (240x320, semi-planar YUV input) in Robolectric's codec
        // list. start cleared the capture singleton, so the singleton is made after this
        // registration and sees the encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 240, 320))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        AtomicInteger encoded = new AtomicInteger(); // a busy encoder thread drops frames, so count what the codec made
        // Input buffers are sized for one 320x240 YUV 4:2:0 frame (115200 bytes); the 64-byte
        // output buffers have room for either canned byte array.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 64, (in, out) -> {
            // Marks the whole input as consumed.
            in.position(in.limit());
            try {
                Thread.sleep(40); // slower than the camera: a frame is still being encoded when JS stops
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The first call outputs the parameter sets, and every later call outputs a picture.
            out.put(encoded.getAndIncrement() > 0 ? PICTURE : PARAMETER_SETS);
        }));
        byte[] data = push(20);
        // Example: with 8 codec outputs the file holds 1 decoder configuration, 7 pictures and 1
        // end of sequence, which is 9 video tags.
        assertTrue(encoded.get() > 2);
        assertEquals(encoded.get() + 1, tags(data, 9)); // the decoder configuration, every later picture, the end of the sequence
        assertTrue(tags(data, 8) > 0);
        // the encoder that the resize replaced stopped too
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("BtAvcEncoder")));
    }

    /**
     * Reading the file as ISO-8859-1 maps one char to each byte, so the string index is a byte
     * offset. The read skips the key and then the one type-marker byte, and takes the 8-byte
     * big-endian double that follows the first match.
     */
    private static double metadata(byte[] flv, String key) {
        int at = new String(flv, StandardCharsets.ISO_8859_1).indexOf(key) + key.length();
        return ByteBuffer.wrap(flv, at + 1, 8).getDouble(); // an AMF0 number follows its key
    }

    @Test
    @Config(shadows = Microphone.class)
    public void avCaptureStopsWhenJsClearsItsProps() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        ViewManager<View> m = manager("RNAvCapture");
        RNAvCapture view = create(m, 320, 240);
        // facing 1 opens the front camera registered in start.
        m.updateProperties(view, props("url", new File(tmp.getRoot(), "push.flv").getPath(), "facing", 1, "vwidth", 320, "vheight", 240, "start", true));
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Field field = BtAvCapture.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(BtAvCapture.instance());
        // a removed prop comes as null, as React Native sends it
        m.updateProperties(view, props("url", null, "facing", null, "vwidth", null, "vheight", null, "start", null));
        idle();
        // Clearing every prop must release the camera it had opened.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void ijkPlayerPlaysLocalFileAndReportsItsStatesToJs() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        // The clip lasts 1000 ms and the shadow player takes 10 ms to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 10));
        ViewManager<View> m = manager("RNIjkPlayer");
        RNIjkPlayer player = create(m, 320, 240);
        m.updateProperties(player, props("url", clip.getPath(), "live", false, "fullscreen", true));
        // Two seconds of looper time cover the 10 ms preparation and the 1000 ms of playback, so
        // playback reaches completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("prepared", "started", "completed"), states(player.getId()));
        // The fullscreen prop shows up as the fullscreen system UI flag on the player.
        assertTrue((player.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // No media info is registered for this path. The states of the first clip stay recorded,
        // so the error is the fourth entry, at index 3.
        m.updateProperties(player, props("url", new File(tmp.getRoot(), "missing.mp4").getPath()));
        idle();
        assertEquals("error", states(player.getId()).get(3));
    }

    private static AndroidMediaController controller(RNIjkPlayer player) throws ReflectiveOperationException {
        Field field = RNIjkPlayer.class.getDeclaredField("mMediaController");
        field.setAccessible(true);
        return (AndroidMediaController) field.get(player);
    }

    @Test
    public void ijkPlayerShowsItsControllerOnATapWhosePauseButtonPausesOnlyWhatIsNotLive() throws Exception {
        ViewManager<View> m = manager("RNIjkPlayer");
        RNIjkPlayer player = create(m, 320, 240);
        // The platform's own id for the media controller's pause button.
        int pauseId = Resources.getSystem().getIdentifier("pause", "id", "android");
        // The same view plays a normal clip first and then a live one.
        for (boolean live : new boolean[] {false, true}) {
            File clip = tmp.newFile("clip" + live + ".mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 10));
            m.updateProperties(player, props("url", clip.getPath(), "live", live, "fullscreen", true));
            // 100 ms covers the 10 ms preparation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taps the centre of the 320x240 view.
            Host.tap(player, 160, 120);
            AndroidMediaController controller = controller(player);
            assertTrue(controller.isShowing());
            assertTrue((controller.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
            // A live stream reports duration -1 and cannot be seeked; a normal clip reports its
            // 5000 ms.
            assertEquals(live ? -1 : 5000, player.getDuration());
            assertEquals(!live, player.canSeekForward());
            Host.tap(controller.findViewById(pauseId), 5, 5);
            // After pause is tapped, the normal clip stops while the live one keeps playing.
            assertEquals(live, player.isPlaying());
        }
    }

    @Test
    public void liveViewPublishesAfterTheGrantFlipsShootsStopsPlaysAndStops() throws Exception {
        // A server on a free local port with a backlog of one stands in as the RTMP endpoint;
        // accept waits at most 5 seconds.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            ViewManager<View> m = manager("RNLiveView");
            RNLiveView view = create(m, 320, 240);
            // url and mode in one batch end as one update
            m.updateProperties(view, props("url", "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/test", "mode", RNLiveView.COMMAND_PUBLISH));
            idle();
            // the user grants the camera and the microphone only when asked
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
            // The grant result is handed to the activity by hand, which then opens the camera.
            activity.onRequestPermissionsResult(12, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            idle();
            // Once access is granted, the back camera opens.
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            try (Socket publisher = server.accept()) {
                InputStream in = publisher.getInputStream();
                assertEquals(3, in.read()); // RTMP's handshake begins
                await(() -> "start living".equals(ShadowToast.getTextOfLatestToast()));

                // The facing change reopens the camera within updateProperties, since it is
                // checked with no idle.
                m.updateProperties(view, props("facing", 1));
                assertEquals(1, ShadowCamera.getLastOpenedCameraId());

                // The command is looked up by name and takes no arguments.
                m.receiveCommand(view, m.getCommandsMap().get("takeScreenshot"), null);
                idle();
                Map<?, ?> event = ((ReadableMap) JSHost.last("onLiveViewEvent").data).toHashMap();
                assertEquals("screenshot", event.get("cmd"));
                // The event's data carries the path of an image file that is not empty.
                assertTrue(new File((String) ((Map<?, ?>) event.get("data")).get("path")).length() > 0);

                // Stop removes the view's children and closes the connection to the server.
                m.updateProperties(view, props("mode", RNLiveView.COMMAND_STOP));
                idle();
                assertEquals(0, view.getChildCount());
                // The 1536 bytes that follow the version byte in the RTMP handshake are read, and
                // then the stream ends.
                in.readNBytes(1536);
                assertEquals(-1, in.read()); // the sender hung up
            }
            File clip = tmp.newFile("clip.mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 10));
            // The same view now plays a local clip through an RNIjkPlayer child.
            m.updateProperties(view, props("url", clip.getPath(), "mode", RNLiveView.COMMAND_PLAY));
            idle();
            RNIjkPlayer player = (RNIjkPlayer) view.getChildAt(0);
            assertEquals(1, view.getChildCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Field field = RNIjkPlayer.class.getDeclaredField("mPlayer");
            field.setAccessible(true);
            MediaPlayer playing = (MediaPlayer) field.get(player);
            assertTrue(playing.isPlaying());
            Host.tap(player, 10, 10); // the live view has its own UI: no media controller
            assertFalse(controller(player).isShowing());

            // JS removes its props: they come as null, and the view stops
            m.updateProperties(view, props("url", null, "facing", null, "mode", null));
            idle();
            assertEquals(0, view.getChildCount());
            // The shadow player in state END shows it was released.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        }
    }

    @Test
    public void liveViewLaysItsChildOutAtItsSizeUnderJsChildren() {
        ViewManager<View> m = manager("RNLiveView");
        RNLiveView view = create(m, 320, 240);
        // Play mode with no url still adds the player child.
        m.updateProperties(view, props("mode", RNLiveView.COMMAND_PLAY));
        idle();
        // The overlay is added after the player, as a JS child would be, so it stays at index 1
        // above the player.
        View overlay = new View(activity);
        view.addView(overlay);
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        // 300 ms of looper time lets the posted layout of the new 200x100 size run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View player = view.getChildAt(0);
        assertTrue(player instanceof RNIjkPlayer);
        assertSame(overlay, view.getChildAt(1));
        assertEquals(200, player.getWidth());
        assertEquals(100, player.getHeight());
    }
}
