/*
 * Drives the portable-camera screen end to end under Robolectric: each test signs in, opens the
 * screen from home, and then works the capture object the screen holds. The preview starts only
 * once the renderer's surface callback runs, so openPreview calls it by hand and polls the
 * session's camera by reflection. encode feeds timed video and audio frames straight into the
 * capture's frame callback in real time. The tests then check the stream server's counters, the
 * recorded files, the decoder's configuration or the shared-audio listeners. Each test ends with
 * the driver quitting, which ends the screen and its capture threads.
 */
package com.jalvadex.appar.wifipairing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.jalvadex.launcher.AppDriver;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;
import com.jalvadex.standin.StreamIngest;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;

import veg.mediacapture.sdk.MediaCapture;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.Session;

@RunWith(RobolectricTestRunner.class)
public class VxgCameraTest {
    private AppDriver driver;

    @Before
    public void setUp() {
        StandIns.start();
        CloudState.reset();
        CloudState.addAccount("ann@camhub.example", "Secret123");
        // Camera id 0 is registered as back-facing before the app starts, so a camera exists when
        // the capture session opens one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every test begins signed in at the home screen, which openPortableCamera expects.
        driver = new AppDriver().start().signIn("ann@camhub.example", "Secret123");
    }

    /** The capture threads end with the screen, as they do when a person leaves the app. */
    @After
    public void tearDown() {
        driver.quit();
    }

    /** The camera the capture view's session opened (the phone's camera is Robolectric's). */
    static Camera camera(MediaCapture capture) {
        // Both fields are private, so they are read by reflection. mCamera stays null until the
        // session has opened the camera, which is why callers poll this method rather than read it
        // once.
        Session session = ReflectionHelpers.getField(capture, "session");
        return ReflectionHelpers.getField(session.getVideoTrack(), "mCamera");
    }

    /** Opens the portable-camera screen from home: the add button, then the portable-camera tile. */
    private VxgCameraActivity openPortableCamera() {
        // Each click waits 1600 ms first, which is longer than the one-second gap after a screen's
        // arrival that SharingTest's setUp notes.
        driver.waitFor(1600).click("iv_click_yes");
        driver.waitForActivity(SelectParActivity.class, 5000);
        driver.waitFor(1600).click("bnt_portable_cam");
        return (VxgCameraActivity) driver.waitForActivity(VxgCameraActivity.class, 5000);
    }

    /** The portable-camera screen with its preview running, as the preview test leaves it. */
    private MediaCapture openPreview() {
        MediaCapture capture = openPortableCamera().capturer;
        driver.waitFor(300);
        // The renderer is reached through its static instance, and its surface callback is called
        // directly, as the GL thread would call it; the preview does not start before this.
        CameraSurfaceRenderer.sCSRenderer.onSurfaceCreated(null, null);
        // Both conditions are polled together because the camera field is null until the session
        // opens the camera.
        assertTrue(driver.waitUntil(() -> camera(capture) != null && shadowOf(camera(capture)).isPreviewing(), 3000));
        return capture;
    }

    /**
     * Passed once as the codec-config frame at the start of encode, and expected back byte for
     * byte as the decoder's csd-0 in the transcoding test.
     */
    private static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0x80, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x06, (byte) 0xe2};

    /** What the encoders hand on as they run: the codec config first, then ms of video (a key frame each second) and audio. */
    static void encode(MediaCapture capture, long fromMs, long ms, int frameBytes) throws InterruptedException {
        // Timestamps are in microseconds: base is the nano clock divided by 1000, and each frame
        // adds t * 1000, so t = 1960 ms gives base + 1,960,000.
        long base = System.nanoTime() / 1000;
        // Only a run that starts at 0 sends the config frame, so a follow-on call such as
        // encode(capture, 2000, ...) does not send it again.
        if (fromMs == 0) {
            frame(capture, 0, SPS_PPS, base, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        }
        // One video frame and one audio frame every 40 ms: ms = 2000 gives t = 0, 40, ..., 1960,
        // which is 50 of each. t % 1000 == 0 marks t = 0 and t = 1000 as key frames.
        for (long t = fromMs; t < fromMs + ms; t += 40) {
            byte[] video = new byte[frameBytes];
            // Every byte except indexes 3 and 4 stays zero, so frameBytes alone sets the size, and
            // byte 4 differs between key frames and other frames.
            video[3] = 1;
            video[4] = (byte) (t % 1000 == 0 ? 0x65 : 0x41);
            frame(capture, 0, video, base + t * 1000, t % 1000 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            frame(capture, 1, new byte[] {0x21, 0x10, 0x05, 0x00}, base + t * 1000, 0);
            // The sleep paces frames in real time, so a 2000 ms run takes about two seconds of
            // wall time.
            Thread.sleep(40);
        }
    }

    private static void frame(MediaCapture capture, int streamType, byte[] bytes, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, bytes.length, ptsUs, flags);
        // Stream type 0 carries the video frames and type 1 the audio frames, as encode calls it;
        // the BufferInfo covers the whole array from offset 0.
        capture.OnMediaCodecFrame(streamType, capture.getConfig().getVideoWidth(), ByteBuffer.wrap(bytes), info);
    }

    /** The portable-camera screen opens the capture view on the camera, starts its preview and follows the screen's lifecycle. */
    @Test
    public void portableCameraScreenOpensThePreviewAndFollowsTheLifecycle() {
        VxgCameraActivity screen = openPortableCamera();
        MediaCapture capture = screen.capturer;
        assertEquals(MediaCapture.CaptureState.Opened, capture.getState());
        assertEquals("rtmp://srv", capture.getConfig().getUrl(0));
        assertEquals("a second Open is refused", -1, capture.Open(null, screen));
        driver.waitFor(300);
        // the GL thread reports the preview surface once the view has its size
        CameraSurfaceRenderer.sCSRenderer.onSurfaceCreated(null, null);
        assertTrue(driver.waitUntil(() -> camera(capture) != null, 3000));
        Camera camera = camera(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        // Opening another activity on top leaves the portable-camera screen; follow moves the
        // driver to the new screen, so the old one stops and is destroyed.
        driver.top().startActivity(new Intent(screen, com.jalvadex.portablecamera.MainActivity.class));
        driver.follow();
        assertTrue("the preview stops when the screen is left", shadowOf(camera).isReleased());
        assertTrue("and the screen closes", screen.isDestroyed());
        assertEquals(MediaCapture.CaptureState.Closed, capture.getState());
    }

    /** Start with streaming on publishes the encoded frames to the server of the screen's URL; Stop ends it. */
    @Test
    public void streamingPublishesEncodedFramesUntilStopped() throws Exception {
        // The ingest server is started before the preview, so it is listening when Start connects.
        StreamIngest.start();
        MediaCapture capture = openPreview();
        capture.Start();
        assertEquals(MediaCapture.CaptureState.Started, capture.getState());
        // This run sends 50 video frames of 2000 bytes, 100,000 bytes in all. The last frame has t
        // = 1960, which the PTS wait checks for, and the byte wait needs 80,000 bytes, which is 40
        // frames' worth.
        encode(capture, 0, 2000, 2000);
        assertTrue(driver.waitUntil(() -> capture.getLastVideoPTS() >= 1900, 5000));
        assertEquals(0, capture.getStreamStatus());
        assertEquals(0, capture.getVideoPackets());
        assertEquals(1, StreamIngest.connections.get());
        assertTrue(driver.waitUntil(() -> StreamIngest.bytesReceived.get() >= 40 * 2000, 3000));

        capture.Stop();
        assertEquals(MediaCapture.CaptureState.Stopped, capture.getState());
        long received = StreamIngest.bytesReceived.get();
        // Continues at t = 2000 for another 25 frames with no config frame; the byte count taken
        // just before must not grow.
        encode(capture, 2000, 1000, 2000);
        driver.waitFor(500);
        assertEquals("nothing is sent after Stop", received, StreamIngest.bytesReceived.get());
        // Stop ends the stream but not the preview.
        assertTrue(shadowOf(camera(capture)).isPreviewing());
    }

    /** A server that cannot be reached is reported as a stream error and the capture goes on. */
    @Test
    public void unreachableServerIsReportedAsAStreamError() throws Exception {
        MediaCapture capture = openPreview();
        // The URL is changed on the config after the screen opened the capture and before Start,
        // so Start uses this one.
        capture.getConfig().setUrl("rtmp://srv:1/live/cam");
        capture.Start();
        encode(capture, 0, 1000, 500);
        // The test reads a negative status as a stream error, and the state staying Started shows
        // that capture goes on.
        assertTrue(driver.waitUntil(() -> capture.getStreamStatus() < 0, 5000));
        assertEquals(MediaCapture.CaptureState.Started, capture.getState());
        capture.Stop();
    }

    /** StartRecording writes the stream to files under the record path, a new file at the configured size; StopRecording finishes the last. */
    @Test
    public void recordingWritesFilesSplitBySize() throws Exception {
        MediaCapture capture = openPreview();
        File records = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "records");
        // mkdirs returns false when the folder already exists, hence the isDirectory check.
        assertTrue(records.mkdirs() || records.isDirectory());
        MediaCaptureConfig config = capture.getConfig();
        config.setRecordPath(records.getPath());
        config.setRecordFlags(MediaCapture.PlayerRecordFlags.forType(MediaCapture.PlayerRecordFlags.PP_RECORD_SPLIT_BY_SIZE));
        config.setRecordSplitSize(1);
        capture.StartRecording();
        // This run sends 100 video frames of 20,000 bytes, 2,000,000 bytes in all, and the asserts
        // expect exactly two files. The first file must hold at least 1,048,576 bytes, and the sum
        // check needs 1,800,000 bytes, which is 90 frames.
        encode(capture, 0, 4000, 20000);
        capture.StopRecording();

        File[] files = records.listFiles();
        // Sorting by path puts the _0 file ahead of the _1 file for the name checks.
        java.util.Arrays.sort(files);
        assertEquals(java.util.Arrays.toString(files), 2, files.length);
        assertTrue(files[0].getName().matches("rec_\\d{8}_\\d{6}_0\\.mp4"));
        assertTrue(files[1].getName().matches("rec_\\d{8}_\\d{6}_1\\.mp4"));
        assertTrue(files[0].length() >= 1024 * 1024);
        assertTrue(files[0].length() + files[1].length() >= 90 * 20000);
    }

    /**
     * Transcoding hands the main stream to the H.264 decoder with its SPS/PPS. (The decoder
     * renders into a GL surface that is read back; Robolectric has no GL, so no RGBA frame comes back.)
     */
    @Test
    public void transcodingFeedsTheDecoderWithTheStreamAndItsParameterSets() throws Exception {
        // Registers a video/avc encoder at 1280 x 720 with a YUV420 planar color format, for the
        // encoding side of transcoding.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build())
                .build());
        java.util.concurrent.atomic.AtomicInteger decoded = new java.util.concurrent.atomic.AtomicInteger();
        MediaFormat[] configured = new MediaFormat[1];
        // The decoder counts each input it processes and keeps the format it was configured with;
        // 64000 is the size given for its input and output buffers.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64000, 64000, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                decoded.incrementAndGet();
            }

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                configured[0] = format;
            }
        }));
        MediaCapture capture = openPreview();
        capture.StartTranscoding();
        // Sends 25 frames of 800 bytes after the config frame; one decoded input is enough for the
        // wait.
        encode(capture, 0, 1000, 800);
        assertTrue(driver.waitUntil(() -> decoded.get() >= 1, 5000));
        // The format's csd-0 buffer is copied out and must equal the config frame that encode
        // sent.
        ByteBuffer csd = configured[0].getByteBuffer("csd-0");
        byte[] parameterSets = new byte[csd.remaining()];
        csd.get(parameterSets);
        assertArrayEquals(SPS_PPS, parameterSets);
        capture.StopTranscoding();
        assertEquals(MediaCapture.CaptureState.Stopped, capture.getState());
    }

    /** The shared microphone reaches every listener until the last one leaves; push mode hands on what it is given. */
    @Test
    public void audioShareFeedsEveryListener() {
        // The audio source reports every read as filling the whole request without writing data,
        // so each buffer a listener gets has the full size.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return sizeInBytes;
            }
        });
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MediaCaptureCallback first = listener("first", heard);
        MediaCaptureCallback second = listener("second", heard);
        // The format is 16000 Hz mono 16-bit PCM with a 3200-byte buffer, which is 1600 samples or
        // 100 ms per read. The returned 1 and 2 are the listener counts after each start.
        assertEquals(1, MediaCapture.startAudioShare(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200, first));
        assertEquals(2, MediaCapture.startAudioShare(second));
        assertTrue(driver.waitUntil(() -> heard.contains("first 3200") && heard.contains("second 3200"), 3000));
        // Each stop returns how many listeners remain, so the share ends after the second stop.
        assertEquals(1, MediaCapture.stopAudioShare(first));
        assertEquals(0, MediaCapture.stopAudioShare(second));
        assertEquals("only push mode takes packets", -2, MediaCapture.pushAudioSharePacket(ByteBuffer.allocate(4), 4, 0));

        heard.clear();
        MediaCapture.startAudioShare(MediaCapture.SOURCE_AUDIO_PUSH, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200, first);
        // At this rate 640 bytes is 320 samples, or 20 ms; 0 means the packet was taken and passed
        // on.
        assertEquals(0, MediaCapture.pushAudioSharePacket(ByteBuffer.allocate(640), 640, 40));
        // A null buffer of size 0 is refused with -22.
        assertEquals(-22, MediaCapture.pushAudioSharePacket(null, 0, 80));
        assertTrue(heard.contains("first 640")); // a frame the stopped capture thread read last may come in too
        MediaCapture.stopAudioShare(first);
    }

    /**
     * Builds a callback that logs each buffer it receives as its name and size.
     */
    private static MediaCaptureCallback listener(String name, java.util.List<String> heard) {
        return new MediaCaptureCallback() {
            @Override
            public int OnCaptureStatus(int arg) {
                return 0;
            }

            @Override
            public int OnCaptureReceiveData(ByteBuffer buffer, int type, int size, long pts) {
                String entry = name + " " + size;
                // Only type 1 data is logged, and each name and size only once, because buffers
                // arrive repeatedly. The list is copy-on-write because the capture thread adds to
                // it while the test thread reads it.
                if (type == 1 && !heard.contains(entry)) heard.add(entry);
                return 0;
            }
        };
    }
}
