/*
 * Records 16-bit PCM from the microphone on its own thread, encodes it to AAC with MediaCodec and
 * hands each non-empty encoded buffer to the internal callback, once per registered width. Video
 * encoders register through addMuxer as they start, and that list decides how many copies of each
 * audio frame go out and with which width. start() spawns the thread, stop() clears the running
 * flag and waits for the thread to end, and release() also forgets the registered widths.
 */
package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;

/**
 * The microphone encoded to AAC on a thread: each encoded frame goes to OnMediaCodecFrame(1, width)
 * once per video muxer (main and secondary are told apart by width), or with the main width when
 * no video encoder is registered (audio only). start() after stop() or release() starts again.
 */
public class AudioEncoderCore implements Runnable {
    private static final int TIMEOUT_USEC = 10000;
    static MLog Log = new MLog("AudioEncoderCore", 2);

    private final MediaCaptureConfig mConfig;
    private final InternalDataCallback mCallback;
    /**
     * One width per registered video encoder; guarded by this object's lock because encoders
     * register from other threads while the audio thread reads the list.
     */
    private final List<Integer> mMuxerWidths = new ArrayList<>();
    private volatile boolean mRunning;
    private Thread mThread;

    public AudioEncoderCore(Context context, MediaCaptureConfig config, InternalDataCallback callback,
                            MediaCaptureCallback appCallback) {
        mConfig = config;
        mCallback = callback;
    }

    public synchronized void addMuxer(VideoEncoderCore encoder) {
        // The first registration gets the main width and every later one gets the secondary width
        // plus one, matching what VideoEncoderCore reports for a secondary encoder; with main 1280
        // and secondary 640 the list becomes [1280, 641].
        mMuxerWidths.add(mMuxerWidths.isEmpty() ? mConfig.getVideoWidth() : mConfig.getSecVideoWidth() + 1);
    }

    public synchronized int getMuxerCount() {
        return mMuxerWidths.size();
    }

    public synchronized void start() {
        if (mRunning) return;
        mRunning = true;
        mThread = new Thread(this, "AudioEncoderCore");
        mThread.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            mRunning = false;
            t = mThread;
            mThread = null;
        }
        // The thread is not interrupted; it ends when its loop next sees the cleared flag. Joining
        // is skipped on the audio thread itself, where it would only wait out the timeout.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
        synchronized (this) {
            mMuxerWidths.clear();
        }
    }

    @Override
    public void run() {
        int rate = mConfig.getAudioSamplingRate();
        int channelMask = mConfig.getAudioChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        MediaCodec codec = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, 4096));
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, mConfig.getAudioChannels());
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // The config gives kbit/s, so 128 becomes 128000 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.getAudioBitrate() * 1000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] pcm = new byte[2048];
            long startNs = SystemClock.elapsedRealtimeNanos();
            while (mRunning) {
                int in = codec.dequeueInputBuffer(TIMEOUT_USEC);
                if (in >= 0) {
                    int n = record.read(pcm, 0, pcm.length);
                    ByteBuffer buf = codec.getInputBuffer(in);
                    buf.clear();
                    // A negative read result is an error code; it is queued as an empty buffer of
                    // length zero.
                    buf.put(pcm, 0, Math.max(n, 0));
                    // Timestamps are microseconds since the loop began, taken when the buffer is
                    // queued.
                    codec.queueInputBuffer(in, 0, Math.max(n, 0), (SystemClock.elapsedRealtimeNanos() - startNs) / 1000, 0);
                }
                int out;
                // With a zero timeout this takes every output already waiting and stops at the
                // first negative code, including format or buffer change notices.
                while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer encoded = codec.getOutputBuffer(out);
                    if (info.size > 0 && encoded != null) deliver(encoded, info);
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (Exception e) {
            // Any failure ends the thread; the finally block still stops and frees the recorder
            // and the codec.
            Log.e("audio encoder stopped: " + e);
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
        }
    }

    private void deliver(ByteBuffer encoded, MediaCodec.BufferInfo info) {
        List<Integer> widths;
        synchronized (this) {
            // The widths are copied under the lock so the callback runs without it and addMuxer or
            // release() can proceed meanwhile.
            widths = new ArrayList<>(mMuxerWidths);
        }
        if (widths.isEmpty()) widths.add(mConfig.getVideoWidth());
        for (int width : widths) {
            // Position and limit are reset before each call because a receiver may consume the
            // buffer.
            encoded.position(info.offset);
            encoded.limit(info.offset + info.size);
            mCallback.OnMediaCodecFrame(1, width, encoded, info);
        }
    }
}
